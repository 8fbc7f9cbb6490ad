/*
 * Creates an AudioFocusRequest.Builder for the given focus gain; callers finish configuring and
 * build it.
 */
package com.miberen.mapapp;

import android.media.AudioFocusRequest;

public abstract class AudioFocusHelper {
    public static AudioFocusRequest.Builder createFocusRequestBuilder(int focusGain) {
        return new AudioFocusRequest.Builder(focusGain);
    }
}
