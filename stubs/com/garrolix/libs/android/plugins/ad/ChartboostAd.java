// Stand-in for the Chartboost platform (SDK not served): no ad fills.
package com.garrolix.libs.android.plugins.ad;

public class ChartboostAd extends NoFillAdPlatform {
    public ChartboostAd() {
        super(2);
    }
}
