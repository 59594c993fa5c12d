package com.galmelin.instamessage.free.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import java.util.ArrayList;

public class HSVideoView extends VideoView {
    // Video views that are currently playing, shared by all instances.
    private static ArrayList playingVideos = new ArrayList();
    // The caller's completion listener; the view's own one passes each completion on to it.
    private MediaPlayer.OnCompletionListener completionListener;

    public HSVideoView(Context context) {
        super(context);
        listenForCompletion();
    }

    public HSVideoView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public HSVideoView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        listenForCompletion();
    }

    private void listenForCompletion() {
        // A video that plays to its end stops playing without pause or stopPlayback.
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                unregisterPlaying();
                if (completionListener != null) {
                    completionListener.onCompletion(mediaPlayer);
                }
            }
        });
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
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

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A view taken off its window, as when its screen is destroyed, no longer plays; the
        // static list lets it and its context go.
        unregisterPlaying();
    }
}
