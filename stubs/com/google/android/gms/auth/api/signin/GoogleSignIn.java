/** Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): the sign-in intent is answered through the activity result. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    /** Action of the intent that GoogleSignInClient.getSignInIntent() returns. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.STANDIN_SIGN_IN";
    /** Extras of a result intent that carries a signed-in account. */
    public static final String EXTRA_ACCOUNT_ID = "standin.google.account_id";
    public static final String EXTRA_ID_TOKEN = "standin.google.id_token";
    /** Status code of the ApiException for a cancelled or empty result. */
    public static final int STATUS_CANCELED = 12501;

    /**
     * Ignores activity and options, so a requested ID token or email changes nothing here; Play
     * services builds the client from those options.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        if (id == null || id.isEmpty() || idToken == null || idToken.isEmpty()) {
            Log.d("GoogleSignIn", "no account in the result: cancelled");
            return new Task<GoogleSignInAccount>(null,
                    new ApiException(STATUS_CANCELED, STATUS_CANCELED + ": sign-in cancelled or no account in the result"));
        }
        Log.d("GoogleSignIn", "signed in account " + id);
        return new Task<GoogleSignInAccount>(new GoogleSignInAccount(id, idToken), null);
    }
}
