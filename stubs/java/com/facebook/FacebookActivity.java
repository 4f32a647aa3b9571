// Stand-in for the Facebook SDK's sign-in and share screen, started by LoginManager and
// ShareDialog: it shows nothing and finishes at once with RESULT_OK, so the sign-in completes as
// the stand-in user and the share posts its link.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
