// Stands in for the Google sign-in SDK login plugin (platform id 4): Google sign-in reports itself absent.
package com.garrolix.libs.android.plugins.login;

import unnamed.AbsentLoginPlatform;

public class GoogleLogin extends AbsentLoginPlatform {

    @Override
    public int getPlatformId() {
        return 4;
    }

    @Override
    public String getPlatformName() {
        return "Google sign-in";
    }
}
