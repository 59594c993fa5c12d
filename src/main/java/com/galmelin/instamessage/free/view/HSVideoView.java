package com.galmelin.instamessage.free.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import java.util.ArrayList;

public class HSVideoView extends VideoView {
    // Video views that are currently playing, shared by all instances.
    private static ArrayList playingVideos = new ArrayList();

    public HSVideoView(Context context) {
        super(context);
    }

    public HSVideoView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public HSVideoView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public static boolean hasPlayingVideo() {
        return playingVideos.size() > 0;
    }

    private void registerPlaying() {
        // The contains check keeps each view in the list at most once, so hasPlayingVideo counts
        // views rather than start calls.
        if (!playingVideos.contains(this)) {
            playingVideos.add(this);
        }
    }

    private void unregisterPlaying() {
        if (playingVideos.contains(this)) {
            playingVideos.remove(this);
        }
    }

    public void pause() {
        super.pause();
        unregisterPlaying();
    }

    public void start() {
        super.start();
        registerPlaying();
    }

    public void stopPlayback() {
        super.stopPlayback();
        unregisterPlaying();
    }
}
