// Stands in for the Facebook login SDK login plugin (platform id 5): Facebook login reports itself absent.
package com.garrolix.libs.android.plugins.login;

import unnamed.AbsentLoginPlatform;

public class FacebookLogin extends AbsentLoginPlatform {

    @Override
    public int getPlatformId() {
        return 5;
    }

    @Override
    public String getPlatformName() {
        return "Facebook login";
    }
}
