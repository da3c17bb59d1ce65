/** Stand-in for Facebook login (com.facebook): the login intent is answered through the activity result. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
