// Stand-in for the Baidu ad platform (SDK not served): no ad fills.
package com.garrolix.libs.android.plugins.ad;

public class BaiduAd extends NoFillAdPlatform {
    public BaiduAd() {
        super(7);
    }
}
