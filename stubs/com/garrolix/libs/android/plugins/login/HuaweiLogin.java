// Stands in for the Huawei account SDK login plugin (platform id 10): Huawei account reports itself absent.
package com.garrolix.libs.android.plugins.login;

import unnamed.AbsentLoginPlatform;

public class HuaweiLogin extends AbsentLoginPlatform {

    @Override
    public int getPlatformId() {
        return 10;
    }

    @Override
    public String getPlatformName() {
        return "Huawei account";
    }
}
