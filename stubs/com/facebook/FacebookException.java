/** Stand-in for Facebook login (com.facebook): the login intent is answered through the activity result. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
