/*
 * Stand-in for the media engine's processing listener (com.garrolix.media, the maker's native
 * library, not available). cu.ex calls it while Debian's ffmpeg runs a command: begin, progress in
 * seconds of output written, end, and asks wantToStop to cancel the run.
 */
package com.garrolix.media.listeners;

public interface OnProcessingListener {

    void onProcessBegin(String cmd);

    /** time: seconds of output written so far. */
    void onProcessUpdated(String cmd, double time);

    void onProcessEnd(String cmd, boolean success, String log);

    boolean wantToStop(String cmd);
}
