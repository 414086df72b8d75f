/*
 * Callbacks VideoPlayer uses to report buffering, errors, playback end and controller visibility.
 */
package com.galrotia.animeboya.exoplayer;

public interface VideoPlayerListener {
    void onBuffering(boolean isBuffering);
    void onError();
    void onFinished();
    void onUIVisibilityChanged(boolean visible);
}
