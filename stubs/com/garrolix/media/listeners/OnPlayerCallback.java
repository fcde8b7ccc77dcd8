/*
 * Stand-in for the media engine's player callback (com.garrolix.media, the maker's native library,
 * not available). The preview player of cu.pl is a plain stand-in: it reports the size of the
 * surface it puts into getPlayerViewGroup() and the current play time.
 */
package com.garrolix.media.listeners;

import android.view.ViewGroup;

public interface OnPlayerCallback {

    ViewGroup getPlayerViewGroup();

    void onSurfaceViewSizeChanged(int width, int height);

    void onCurrentTime(double currentTime, boolean isEnd);
}
