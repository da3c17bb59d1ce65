/** Stand-in for Firebase core (com.google.firebase.FirebaseApp): initializing only logs and keeps one instance. */
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        Log.d("FirebaseApp", "initializeApp " + context.getPackageName());
        return instance;
    }
}
