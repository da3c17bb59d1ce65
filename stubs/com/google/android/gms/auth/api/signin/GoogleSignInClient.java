/** Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): the sign-in intent is answered through the activity result. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    /**
     * Only logs; Play services also clears the account that was signed in.
     */
    public Task<Void> signOut() {
        Log.d("GoogleSignIn", "signOut");
        return new Task<Void>(null, null);
    }
}
