/*
 * Callback that is handed a VideoTrack once one becomes available.
 */
package com.jalbenia.im.videochat.webrtc;

import org.webrtc.VideoTrack;

interface VideoTrackListener {

    void onVideoTrackAvailable(VideoTrack videoTrack);
}
