// Stand-in for Facebook's CallbackManager (a sign-in service, not served here).
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
