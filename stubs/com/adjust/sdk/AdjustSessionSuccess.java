/** Stand-in for the Adjust SDK (com.adjust.sdk, 4.x call shapes): logs what it is given. */
package com.adjust.sdk;

public class AdjustSessionSuccess {
    public String message;

    @Override
    public String toString() {
        return "message=" + message;
    }
}
