/** Stand-in for Facebook login (com.facebook): the login intent is answered through the activity result. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static final String TAG = "LoginManager";
    /** Action of the login intent started for result. */
    public static final String ACTION_LOGIN = "com.facebook.login.STANDIN_LOGIN";
    /** Request code of the login intent; only this code is answered by the CallbackManager. */
    public static final int REQUEST_CODE_LOGIN = 0x4642;
    /** Extra of the login intent: the read permissions asked for (string array list). */
    public static final String EXTRA_PERMISSIONS = "standin.facebook.permissions";
    /** Extras of a result intent: a signed-in user, or an error message. */
    public static final String EXTRA_USER_ID = "standin.facebook.user_id";
    public static final String EXTRA_TOKEN = "standin.facebook.token";
    public static final String EXTRA_ERROR = "standin.facebook.error";

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        fragment.startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(REQUEST_CODE_LOGIN, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
                String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
                String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK && userId != null && !userId.isEmpty()
                        && token != null && !token.isEmpty()) {
                    callback.onSuccess(new LoginResult(new AccessToken(token, userId)));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * Only logs; Facebook's LoginManager.logOut also clears the current access token and profile.
     */
    public void logOut() {
        Log.d(TAG, "logOut");
    }
}
