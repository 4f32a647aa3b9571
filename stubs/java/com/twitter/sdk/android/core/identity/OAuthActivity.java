// Stand-in for Twitter Kit's sign-in screen, started by TwitterLoginButton: it shows nothing and
// finishes at once with RESULT_OK, so the button signs in the stand-in user.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.os.Bundle;

public class OAuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
