// Stand-in for FirebaseUI Auth's IdpResponse (see AuthUI.java): the sign-in screen's answer.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    public static IdpResponse fromResultIntent(Intent data) {
        // Any non-null Intent gives a response here; FirebaseUI reads it from the Intent's extras.
        return data == null ? null : new IdpResponse();
    }
}
