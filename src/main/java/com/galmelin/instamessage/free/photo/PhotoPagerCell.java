/*
 * A ViewPager page that shows a photo and, when its item carries a valid video, downloads that
 * video into a cache file and plays it on top of the photo. Data flows from bind or setItem to
 * bindImage, which loads a local then a remote image, then to onImageLoaded, then to prepareVideo,
 * whose LoadCallback leads to loadVideo and, after a delay, to playVideo. The shared VideoState
 * field drives updateControls, which sets the visibility of every control. Two DelayTimers
 * schedule the play steps, and isActivePage keeps playback limited to the current page of a
 * visible host. release must run when the page is discarded so that pending timers, image loads
 * and downloads stop.
 */
package com.galmelin.instamessage.free.photo;

import android.graphics.Color;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galmelin.instamessage.free.R;
import com.galmelin.instamessage.free.report.ErrorReporter;
import com.galmelin.instamessage.free.view.HSVideoView;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.commons.utils.DebugLog;
import com.tormerio.commons.utils.ErrorInfo;
import com.tormerio.http.DownloadListener;
import com.tormerio.http.DownloadState;
import com.tormerio.http.FileDownloader;
import com.eltevia.common.IMGlobals;
import com.eltevia.common.utils.FileUtils;
import com.eltevia.image.RemoteImageLoader;
import com.eltevia.ui.core.DisplayInfo;
import com.eltevia.ui.core.IMViewController;
import com.eltevia.ui.view.IMCircularProgressBar;
import com.eltevia.ui.view.IMImageView;
import com.eltevia.ui.view.photoview.IMPhotoView;
import com.eltevia.ui.view.photoview.PhotoViewAttacher;

import java.io.File;
import java.util.HashMap;

public class PhotoPagerCell extends FrameLayout {

    /**
     * Lifecycle of the video: prepareVideo sets INIT, playVideo sets PREPARE and then PLAYING once
     * the player is prepared, pauseVideo sets PAUSE, and stopVideo sets STOP.
     */
    public enum VideoState{
        INIT,
        PREPARE,
        PLAYING,
        PAUSE,
        STOP
    }

    /**
     * Reported by prepareVideo: onLoaded fires at once when the cached video file already exists,
     * or later from the downloader's onFinished; onFailed fires when the download fails.
     */
    public interface LoadCallback{
        void onLoaded();
        void onFailed();
    }
    /**
     * onTap comes from a single tap on the photo or a click on the video container; onZoom comes
     * from every matrix change while the scale is not 1, so it can fire many times during one
     * pinch.
     */
    public interface TapListener{
        void onTap();
        void onZoom();
    }

    private IMCircularProgressBar progressBar;
    private IMPhotoView photoView;
    private HSVideoView videoView;
    private FrameLayout videoContainer;

    private ImageView playControl;
    private ImageView refreshButton;
    private RelativeLayout progressBg;
    /**
     * Null until prepareVideo first runs for a valid item, because the field has no initializer.
     */
    private VideoState state;
    /**
     * Milliseconds between loadVideo setting the video URI and the scheduled call to playVideo.
     */
    private int controlDelay = 500;
    /**
     * Used both as the fade-out time of the play icon and as the wait after onPrepared before the
     * state becomes PLAYING, so the photo fade starts once the icon has faded.
     */
    private int iconFadeDuration = 350;
    private int photoFadeDuration = 350;
    private PhotoPagerAdapter.ImageLoadListener listener = null;
    /**
     * Starts as a placeholder built with null arguments, so the field is never null and its state
     * can be read before any download. prepareVideo replaces it only when it is not Running.
     */
    private FileDownloader downloader = new FileDownloader(null, null, null);

    private PhotoItem item = null;
    /**
     * Delays the switch to PLAYING after onPrepared; it is cancelled before each replacement, so
     * at most one switch is pending.
     */
    private com.eltevia.common.DelayTimer playStartTimer;
    /**
     * Delays playVideo after loadVideo; cancelled on pause, stop, release and before each
     * reschedule.
     */
    private com.eltevia.common.DelayTimer controlDelayTimer;
    private ViewPager pager;
    private IMViewController host;
    private int position;
    /**
     * Counts completed plays since the last setItem, which resets it.
     */
    private int playCount = 0;

    /**
     * position is this page's index in the pager; comparing it to getCurrentItem decides both the
     * icon shown in STOP and whether playback may start.
     */
    public PhotoPagerCell(IMViewController host, ViewPager pager, int position, final TapListener tapListener) {
        super(host.getContext());
        this.host = host;
        this.pager = pager;
        this.position = position;
        View root = LayoutInflater.from(getContext()).inflate(R.layout.photo_pager_cell, null);
        photoView = (IMPhotoView) root.findViewById(R.id.iv_photo);
        videoView = (HSVideoView) root.findViewById(R.id.vv_video);
        videoContainer = (FrameLayout) root.findViewById(R.id.fl_vedio);
        progressBar = (IMCircularProgressBar) root.findViewById(R.id.circular_progress_bar);
        progressBg = (RelativeLayout) root.findViewById(R.id.downloading_progress_bg);

        progressBar.setBarForeColor(Color.WHITE);
        progressBar.setBarBackColor(Color.parseColor("#646464"));
        progressBar.setViewBackColor(Color.TRANSPARENT);
        progressBar.setBarWidth(4);

        playControl = (ImageView) root.findViewById(R.id.iv_photo_video_control);
        refreshButton = (ImageView) root.findViewById(R.id.iv_refresh);
        // Resets the progress arc to 0 and rebinds the same item through setItem, which retries
        // the image load and the download unless either is still in progress.
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEvent("PhotoView_RefreshButton_Clicked");
                progressBar.setSweepAngle(0.f);
                setItem(item);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Example: the first completion logs the first-play event, the second and later
                // ones log the repeat event; the end event is logged every time, and
                // stopVideo(true) then fades the photo back over the video.
                playCount++;
                if(playCount == 1){
                    Analytics.logEvent("Video_Play_First");
                }
                else if(playCount > 1){
                    Analytics.logEvent("Video_Play_Repeat");
                }
                Analytics.logEvent("Video_Playing_End");
                stopVideo(true);
            }
        });


        addView(root);
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                DebugLog.debug("onViewTap");
                if(tapListener != null){
                    tapListener.onTap();
                }
            }
        });

        videoContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(tapListener != null){
                    tapListener.onTap();
                }
            }
        });

        // Fires on every matrix change; the exact comparison with 1 treats any scale other than
        // the fitted one as a zoom.
        photoView.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangeListener() {
            @Override
            public void onMatrixChange(RectF rectF) {
                float scale = photoView.getScale();
                if(scale != 1 && tapListener != null) {
                    tapListener.onZoom();
                }
            }
        });


    }

    /**
     * Builds an alpha fade with an accelerate-decelerate curve; playVideo also uses a 1-to-1
     * variant as a 100 ms hold before the icon fades.
     */
    private Animation createFadeAnimation(int time, float startAlpha,float endAlpha){
        AlphaAnimation animation = new AlphaAnimation(startAlpha, endAlpha);
        animation.setDuration(time);
        animation.setInterpolator(AnimationUtils.loadInterpolator(IMGlobals.getContext(),
                android.R.anim.accelerate_decelerate_interpolator));
        return animation;
    }

    /**
     * Leaves videoView untouched, since only updateControls changes it; clearing the icon
     * animation also stops the endless pulse started by showDownloadState.
     */
    private void hideAllViews(){
        progressBar.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        progressBg.setVisibility(View.GONE);
        photoView.setVisibility(View.GONE);
        playControl.setVisibility(View.GONE);
        playControl.clearAnimation();
    }

    /**
     * Derives the controls from state. Only STOP and PREPARE change videoView visibility, so
     * PLAYING and PAUSE keep whatever video visibility is already set.
     */
    private void updateControls(){
        hideAllViews();
        photoView.setVisibility(View.GONE);

        if(item.isValid()){
            playControl.setVisibility(View.VISIBLE);
        }
        else{
            playControl.setVisibility(View.GONE);
        }

        switch (state) {
            case STOP:
                photoView.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                // In STOP the current page shows the play icon, while off-screen pages show the
                // plain video badge.
                if(pager.getCurrentItem() == position) {
                    playControl.setImageResource(R.drawable.messenger_browse_photoview_video_play);
                }
                else {
                    playControl.setImageResource(R.drawable.messenger_browse_photoview_video);
                }
                break;
            case PLAYING:
                playControl.setVisibility(View.GONE);
                break;
            case PAUSE:
                playControl.setImageResource(R.drawable.messenger_browse_photoview_video_pause);
                break;
            case PREPARE:
                photoView.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.VISIBLE);
                playControl.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Only a cached file can be played; without one, the refresh button and its background appear
     * instead. With a file, any pending play start is cancelled and playVideo runs after
     * controlDelay (500 ms).
     */
    public void loadVideo(){
        if(item.isValid()){
            if(playStartTimer != null){
                playStartTimer.cancel();
            }
            // prepareVideo and stopVideo derive the same cache path from videoUrl, so the file the
            // downloader writes is the one checked here.
            String path = FileUtils.getCacheFilePath(item.videoUrl);
            File file = new File(path);
            if(file.exists()){
                // The cached path is handed to the video view as a content URI built on this
                // package's authority rather than as a file URI.
                Uri uri = Uri.parse("content://com.galmelin.instamessage.free.photo.VideoProvider/" + path);
                videoView.setVideoURI(uri);
                videoView.setBackgroundColor(0xffffff);
                if(controlDelayTimer != null){
                    controlDelayTimer.cancel();
                }
                controlDelayTimer = new com.eltevia.common.DelayTimer();
                controlDelayTimer.runAfter(new Runnable() {
                    @Override
                    public void run() {
                        playVideo();
                    }
                }, controlDelay);
            }
            else{
                refreshButton.setVisibility(View.VISIBLE);
                progressBg.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Resuming from PAUSE only fades the icon out. From any other state the cell goes to PREPARE,
     * holds the icon for 100 ms and then fades it. The listeners are set again on each call, and
     * an IllegalStateException from the player is caught and printed.
     */
    private void playVideo(){
        if(item.isValid()){
            try{
                if(state == VideoState.PAUSE){
                    state = VideoState.PLAYING;
                    updateControls();
                    playControl.startAnimation(createFadeAnimation(iconFadeDuration, 1, 0));
                }
                else{
                    state = VideoState.PREPARE;
                    updateControls();
                    Animation animation = createFadeAnimation(100, 1, 1);
                    playControl.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            playControl.startAnimation(createFadeAnimation(iconFadeDuration, 1, 0));
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                }

                // Checked after the state change: if the user swiped away during the controlDelay
                // wait, the cell goes back to STOP instead of starting.
                if(!isActivePage()){
                    stopVideo(false);
                }
                else{
                    // start play
                    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        public boolean onError(MediaPlayer player, int what, int extra) {

                            Toast.makeText(PhotoPagerCell.this.getContext(), "An error occurred,error code:" + extra, Toast.LENGTH_SHORT).show();
                            HashMap<String, String> errorInfo = new HashMap<String, String>();
                            errorInfo.put("Err_what", String.valueOf(what));
                            errorInfo.put("Err_extra", String.valueOf(extra));
                            // Reported as width and height joined by an underscore, for example
                            // 1080_1920.
                            String widthheight = DisplayInfo.getDisplayMetrics().widthPixels + "_" + DisplayInfo.getDisplayMetrics().heightPixels;
                            errorInfo.put("width_height", widthheight);
                            errorInfo.put("AndroidVersion", Build.VERSION.RELEASE);
                            errorInfo.put("DeviceModel", Build.MODEL);
                            errorInfo.put("Manufacturer", Build.MANUFACTURER);
                            Analytics.logEventWithParams("VideoPlayError", errorInfo);
                            stopVideo(true);
                            return true;
                        }
                    });

                    // The player may report prepared after the user has left the page, so the
                    // active-page check is repeated when the delayed switch to PLAYING runs.
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            if(playStartTimer != null){
                                playStartTimer.cancel();
                            }
                            playStartTimer = new com.eltevia.common.DelayTimer();
                            playStartTimer.runAfter(new Runnable() {
                                @Override
                                public void run() {
                                    if (isActivePage()) {
                                        photoView.startAnimation(createFadeAnimation(photoFadeDuration, 1, 0));
                                        state = VideoState.PLAYING;
                                        updateControls();
                                        Analytics.logEvent("Video_Playing_Begin");
                                    } else {
                                        stopVideo(false);
                                    }
                                }
                            }, iconFadeDuration);
                        }
                    });
                    // Called before preparation finishes; the switch to PLAYING waits for
                    // onPrepared plus iconFadeDuration.
                    videoView.start();
                }
            }
            catch(IllegalStateException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels both timers first, so a pending playVideo or switch to PLAYING cannot override the
     * pause.
     */
    private void pauseVideo(){
        if(item.isValid()){
            if(controlDelayTimer != null){
                controlDelayTimer.cancel();
            }
            if(playStartTimer != null){
                playStartTimer.cancel();
            }
            videoView.pause();

            state = VideoState.PAUSE;
            updateControls();
        }
    }

    /**
     * Does nothing when the item has no cached video file. With showAnimation, the video is paused
     * and the photo fades in over photoFadeDuration; only when the fade ends does playback stop
     * and the state become STOP. Without it, the stop happens at once.
     */
    public void stopVideo(boolean showAnimation){
        if(item.isValid()){
            String path = FileUtils.getCacheFilePath(item.videoUrl);
            File file = new File(path);
            if(file.exists()){
                // INIT or STOP means playback never started, so only the controls are refreshed
                // and stopPlayback is not called.
                if(state == VideoState.INIT || state == VideoState.STOP){
                    state = VideoState.STOP;
                    updateControls();
                    return;
                }

                if(controlDelayTimer != null){
                    controlDelayTimer.cancel();
                }
                if(playStartTimer != null){
                    playStartTimer.cancel();
                }

                if(showAnimation){
                    if(videoView.isPlaying()){
                        videoView.pause();
                    }
                    Animation animation = createFadeAnimation(photoFadeDuration, 0, 1);
                    photoView.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            photoView.clearAnimation();
                            videoView.stopPlayback();
                            state = VideoState.STOP;
                            updateControls();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                else{
                    videoView.stopPlayback();
                    state = VideoState.STOP;
                    updateControls();
                }
            }
        }
    }

    /**
     * True only when the host is showing or shown and this cell's position is the pager's current
     * item.
     */
    private boolean isActivePage(){
        return (host.getDisplayState() == IMViewController.DisplayState.SHOWING || host.getDisplayState() == IMViewController.DisplayState.SHOWN) && pager != null && pager.getCurrentItem() == position;
    }

    /**
     * Tells the listener that loading has started, shows the local copy first as a placeholder,
     * and then requests the remote image.
     */
    private void bindImage(final PhotoItem item){
        if(listener != null) {
            listener.onLoadStateChanged(false);
        }
        photoView.setRemoteProgressListener(new RemoteImageLoader.ProgressListener() {
            @Override
            public void onProgress(float progress) {
                // progress is a 0 to 1 fraction turned into degrees: 0.25 gives a 90 degree arc.
                progressBar.setSweepAngle(360 * progress);
            }
        });

        // Clears the view when no local image loads, so an earlier bitmap is not left showing.
        if (!photoView.loadLocalImage(FileUtils.toLocalUri(item.localPath), true, -1, null)) {
            photoView.setImageBitmap(null);
        }

        // A true return is handled like an immediate success without waiting for the listener; a
        // false return shows the progress arc until the listener reports.
        if (photoView.loadRemoteImage(item.imageUrl, false, -1, new IMImageView.LoadListener() {
            @Override
            public void onSucceeded() {
                onImageLoaded(true, null);
            }

            @Override
            public void onFailed(ErrorInfo error) {
                onImageLoaded(false, error);
            }
        })) {
            onImageLoaded(true, null);
        } else {
            showImageState();
            progressBg.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On success the video is prepared with a callback that wires the play/pause toggles, and the
     * listener is told loading has finished; on failure the refresh button appears.
     */
    protected void onImageLoaded(boolean success, ErrorInfo error){
        showImageState();
        if(success){
            // The toggles are wired only after the video is available, so tapping before that
            // cannot reach playVideo.
            prepareVideo(item, new LoadCallback() {
                @Override
                public void onLoaded() {
                    showDownloadState();
                    // video is ready
                    loadVideo();
                    videoView.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            // Acts only on ACTION_UP, so one tap toggles once, and returning true
                            // consumes the whole gesture.
                            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                if (state == VideoState.PLAYING) {
                                    pauseVideo();
                                } else {
                                    playVideo();
                                }
                            }
                            return true;
                        }
                    });

                    playControl.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (state == VideoState.PLAYING) {
                                pauseVideo();
                            } else {
                                playVideo();
                            }
                        }
                    });

                    photoView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (state == VideoState.PLAYING) {
                                pauseVideo();
                            } else {
                                playVideo();
                            }
                        }
                    });
                }

                @Override
                public void onFailed() {
                    showDownloadState();
                }
            });
            if(listener != null) {
                listener.onLoadStateChanged(true);
            }
        }
        else{
            progressBg.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the photo and, for a valid video item, the static video badge without any animation.
     */
    private void showImageState(){
        hideAllViews();
        photoView.setVisibility(View.VISIBLE);
        if(item.isValid()) {
            playControl.setVisibility(View.VISIBLE);
            playControl.setImageResource(R.drawable.messenger_browse_photoview_video);
        }
        else {
            playControl.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing for items without a valid video, and otherwise resets the state to INIT. A
     * cached file triggers onLoaded synchronously; otherwise a download starts into the cache
     * path. bind passes no callback, so that call only starts the download and attaches no
     * listener.
     */
    private void prepareVideo(final PhotoItem item, final LoadCallback callback){
        if(!item.isValid()){
            return;
        }
        state = VideoState.INIT;
        String path = FileUtils.getCacheFilePath(item.videoUrl);

        File file = new File(path);
        if(file.exists()){
            if(callback != null){
                callback.onLoaded();
            }
        }
        else{
            // A running download is not restarted; the running downloader simply receives the new
            // listener below.
            if(downloader.getState() != DownloadState.Running){
                downloader = new FileDownloader(item.videoUrl, path, null);
                downloader.start();
                Analytics.logEvent("Video_Downloading_Begin");
            }

            if(callback != null){
                downloader.setDownloadListener(new DownloadListener() {
                    @Override
                    public void onFinished(Object o) {
                        Analytics.logEvent("Video_Downloading_End");
                        if(callback != null) {
                            callback.onLoaded();
                        }
                    }

                    @Override
                    public void onFailed(int statusCode, boolean connectionFinished, String errorMsg) {
                        // Only failures on the page in view are sent to the error reporter; the
                        // callback runs either way.
                        if(isActivePage()){
                            ErrorReporter.report("download Video failed,Position:" + position + ",statusCode:" + statusCode + " connectionFinished:" + connectionFinished + " errorMsg:" + errorMsg);
                        }
                        if(callback != null){
                            callback.onFailed();
                        }
                    }
                });

                // Shown right after starting the download, so the icon pulses while the file
                // arrives.
                showDownloadState();
            }

        }

    }

    /**
     * While Running, the icon pulses from alpha 1 to 0.3 every 500 ms, reversing without end until
     * hideAllViews clears it; when Failed, the refresh button shows.
     */
    private void showDownloadState(){
        hideAllViews();
        photoView.setVisibility(View.VISIBLE);
        if(item.isValid()) {
            playControl.setVisibility(View.VISIBLE);
        }
        else {
            playControl.setVisibility(View.GONE);
        }

        if(downloader != null) {
            switch (downloader.getState()) {
                case Running:
                    Animation animation = createFadeAnimation(500, 1, 0.3f);
                    animation.setRepeatMode(Animation.REVERSE);
                    animation.setRepeatCount(Animation.INFINITE);
                    playControl.startAnimation(animation);
                    break;
                case Failed:
                    refreshButton.setVisibility(View.VISIBLE);
                    progressBg.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A null item is ignored. Items typed loadingItem (compared case-insensitively) show only the
     * spinner, nullItem shows nothing, and any other type binds the image and starts the video
     * download.
     */
    public void bind(PhotoItem item, PhotoPagerAdapter.ImageLoadListener listener){
        if(item != null){
            this.item = item;
            this.listener = listener;
            if(this.item.type.equalsIgnoreCase("loadingItem")){
                progressBar.setVisibility(View.VISIBLE);
                progressBg.setVisibility(View.VISIBLE);
            }
            else if(!this.item.type.equalsIgnoreCase("nullItem")){
                bindImage(this.item);
                prepareVideo(this.item, null);
            }
        }
    }

    /**
     * Used by the refresh button. The image is rebound only when it is not already loading, and
     * the video is prepared only when no download is running, so repeated taps do not stack loads.
     * The listener from bind is kept.
     */
    public void setItem(PhotoItem item) {
        this.item = item;
        this.playCount = 0;
        if (photoView.getImageLoadStatus() != IMImageView.LoadStatus.LOADING) {
            bindImage(this.item);
        }
        if (downloader.getState() != DownloadState.Running) {
            prepareVideo(this.item, null);
        }
    }

    /**
     * Stops playback without animation, then cancels the image load, notification observer, both
     * timers and the download, so no callback acts on a discarded page.
     */
    public void release(){
        stopVideo(false);
        photoView.clearAnimation();
        photoView.cancelLoading();
        IMGlobals.notificationCenter.removeObserver(this);
        if(playStartTimer != null){
            playStartTimer.cancel();
        }
        if(controlDelayTimer != null){
            controlDelayTimer.cancel();
        }
        if (downloader != null) {
            downloader.cancel();
        }
    }
}
