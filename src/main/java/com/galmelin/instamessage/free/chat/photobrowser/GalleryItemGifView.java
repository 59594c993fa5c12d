/*
 * Shows a message's GIF on a photo browser page, with a circular progress overlay and a failure
 * icon. bindMessage resets the page for a new protoID and decodes the GIF at the first media
 * entry's LocalPath. refreshState loads that file if present; otherwise, for an incoming message
 * not in the host's failedMessages, it downloads the file into a memory buffer with
 * ImageDownloadTask, and byte counts drive the sweep angle. failedMessages is shared with the
 * host: a failed download adds the message, and tapping the failure icon removes it and retries.
 * setHost must run first, since refreshState, taps and failures all read host.
 */
package com.galmelin.instamessage.free.chat.photobrowser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmelin.instamessage.free.R;
import com.galmelin.instamessage.free.chat.message.ChatMessage;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.commons.utils.Logger;
import com.eltevia.ui.view.IMCircularProgressBar;
import com.eltevia.ui.view.IMGifView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GalleryItemGifView extends RelativeLayout {

    private final String logTag = "imgalleryitemview";

    PhotoBrowserHost host;
    private IMGifView gifView;
    private ImageView failedView;
    private RelativeLayout progressLayoutOne;
    private RelativeLayout progressLayoutThree;
    private IMCircularProgressBar progressBar;

    private Handler handler;
    private ChatMessage message;
    private ByteArrayOutputStream dataBuffer;
    /**
     * -1 means nothing is bound yet; bindMessage does nothing when handed the protoID already
     * stored here.
     */
    int position = -1;
    int receivedBytes = 0;

    /**
     * Set by refreshState when the file is on disk or the image is already ready; while it is
     * true, needsDownload returns false.
     */
    private boolean loaded = false;

    private ImageDownloadTask downloadTask;

    /**
     * True once the local file is found or downloaded bytes decode; bindMessage clears it for each
     * new protoID.
     */
    private boolean imageReady = false;
    /**
     * The length reported by onContentLength; 0 means unknown and makes setProgress draw an empty
     * arc.
     */
    private float totalBytes = 0;

    /**
     * Run after downloaded bytes decode to a bitmap; it is assigned from within the package and
     * skipped when null.
     */
    Runnable onLoadedListener;

    public GalleryItemGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        handler = new Handler();
        failedView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removing the message from failedMessages lets needsDownload pass again, so
                // refreshState can restart the download after the GIF decode is restarted from the
                // local path.
                host.failedMessages.remove(message);
                gifView.setVisibility(VISIBLE);
                gifView.setGifPath((String) message.getMediaList().get(0).get("LocalPath"), gifCallback);
                refreshState();
                failedView.setVisibility(INVISIBLE);
                showProgress();
            }
        });
    }

    public GalleryItemGifView(Context context) {
        this(context, null);
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.gallery_gif_item, this);
        gifView = (IMGifView) v.findViewById(R.id.iv_original_gif);
        failedView = (ImageView) v.findViewById(R.id.iv_original_failed);
        progressLayoutOne = (RelativeLayout) v
                .findViewById(R.id.layout_photo_browser_item_progress_one);
        progressLayoutThree = (RelativeLayout) v
                .findViewById(R.id.layout_photo_browser_item_progress_three);
        progressBar = (IMCircularProgressBar) v.findViewById(R.id.circular_progress_bar);
        progressBar.setBarForeColor(Color.WHITE);
        progressBar.setBarBackColor(Color.GRAY);
        progressBar.setViewBackColor(Color.TRANSPARENT);
        progressBar.setBarWidth((int) (2 * 2));
    }

    public void setHost(PhotoBrowserHost browserView) {
        host = browserView;
    }


    /**
     * Listener handed to setGifPath: a failed decode swaps the GIF for the failure icon, a
     * successful one does the reverse, and both hide the progress overlay.
     */
    private final IMGifView.GifLoadListener gifCallback = new IMGifView.GifLoadListener() {

        @Override
        public void onFailed() {
            gifView.setVisibility(INVISIBLE);
            failedView.setVisibility(VISIBLE);
            GalleryItemGifView.this.hideProgress();
        }

        @Override
        public void onLoaded() {
            failedView.setVisibility(INVISIBLE);
            GalleryItemGifView.this.hideProgress();
            gifView.setVisibility(VISIBLE);
        }
    };

    /**
     * With canRecycle, the GIF stays hidden behind the progress overlay until gifCallback reports.
     * Without it, the GIF is shown at once and loaded with no callback, so no overlay appears. A
     * download left over from the previous message is cancelled first, but only when the new
     * message is not null.
     */
    public void bindMessage(ChatMessage message, int protoID, boolean canRecycle) {
        if (position != protoID) {
            hideProgress();
            failedView.setVisibility(INVISIBLE);
            imageReady = false;
            this.message = message;
            position = protoID;
            if (this.message != null) {
                cancelDownload();
                // Reads the first media entry's LocalPath as a String; an empty media list throws
                // here.
                String path = (String) this.message.getMediaList().get(0).get("LocalPath");
                if (canRecycle) {
                    showProgress();
                    gifView.setVisibility(INVISIBLE);
                    gifView.setGifPath(path, gifCallback);
                } else {
                    gifView.setVisibility(VISIBLE);
                    gifView.loadGif(path);
                }
            }
        }
    }

    /**
     * Needs a bound message, and only a single-entry media list is checked on disk. For example,
     * an incoming message whose one file is missing leaves loaded false, so a download starts
     * unless one is already running or the message is in failedMessages.
     */
    public void refreshState() {
        ArrayList<Map<String, Object>> list = message.getMediaList();
        if (list != null && list.size() == 1 && !imageReady) {
            String localFilePath = String.valueOf(list.get(0).get("LocalPath"));
            if (new File(localFilePath).exists()) {
                loaded = true;
                imageReady = true;
                gifView.loadGif(localFilePath);
            }
        } else if (imageReady) {
            loaded = true;
        }

        if (needsDownload()) {
            startDownload();
        }
    }

    private boolean isMessageDismissed() {
        return host.failedMessages.contains(message);
    }

    /**
     * Outgoing messages never download, only one task runs at a time, and a failed message waits
     * for the retry tap.
     */
    private boolean needsDownload() {
        return message != null && !message.isOutgoing() && downloadTask == null
                && !loaded && !isMessageDismissed();
    }

    private void startDownload() {
        // The listener reads dataBuffer through the field, so once cancelDownload nulls it, later
        // chunks are dropped and onSuccess returns early.
        dataBuffer = new ByteArrayOutputStream();
        receivedBytes = 0;
        downloadTask = new ImageDownloadTask("message", message,
                new DownloadListener() {

                    boolean sizeUnknown = false;

                    @Override
                    public void onContentLength(int bytesTotal) {
                        if (bytesTotal == 0) {
                            sizeUnknown = true;
                        }
                        totalBytes = bytesTotal;
                        Logger.debug(logTag, "progress bar max=" + bytesTotal);
                    }

                    @Override
                    @SuppressLint("ParserError")
                    public void onDataReceived(byte[] data) {
                        try {
                            if (null != dataBuffer) {
                                // Progress counts this chunk before it is written: with totalBytes
                                // 1000, 400 bytes received and a 100-byte chunk, the arc is
                                // 360*500/1000 = 180 degrees.
                                setProgress(data.length + receivedBytes);
                                dataBuffer.write(data);
                                receivedBytes += data.length;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure() {
                        Map<String, String> eventInfoMap = new HashMap<String, String>();
                        eventInfoMap.put("status", "fail");
                        Analytics.logEvent("Receive_OriginalImageMessage_Result", eventInfoMap);
                        if (!GalleryItemGifView.this.host.failedMessages.contains(message)) {
                            GalleryItemGifView.this.host.failedMessages.add(message);
                        }
                        setProgress(0);
                        hideProgress();
                        // Clearing the task lets a later refreshState start again once a tap
                        // removes the message from failedMessages.
                        downloadTask = null;
                        failedView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(ChatMessage message) {
                        try {
                            Map<String, Object> imageData = (Map<String, Object>) (GalleryItemGifView.this.message
                                    .getMediaList().get(0));
                            // A null buffer means the download was cancelled; returning still runs
                            // the finally block, which hides the overlay and clears downloadTask.
                            if (null == dataBuffer) {
                                return;
                            }
                            byte[] data = dataBuffer.toByteArray();
                            // With no reported length, the buffer size becomes the total; for
                            // example, 2048 bytes gives 2048/2048, a full 360-degree arc.
                            if (sizeUnknown) {
                                totalBytes = data.length;
                                setProgress(totalBytes);
                            }

                            // The bytes are decoded only to check that they form an image; the
                            // bitmap is not shown, and it only decides imageReady and whether
                            // onLoadedListener runs.
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inPurgeable = true;
                            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
                                    opts);

                            if (null != bitmap) {
                                imageReady = true;
                                if (onLoadedListener != null) {
                                    onLoadedListener.run();
                                }
                            } else {
                                imageReady = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            imageReady = false;
                        } finally {
                            try {
                                // The overlay is hidden 100 ms later through the Handler of the
                                // thread that built the view, so the final arc stays visible that
                                // long.
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        setProgress(0);
                                        hideProgress();
                                    }
                                }, 100);
                                if (null != dataBuffer) {
                                    dataBuffer.close();
                                    dataBuffer = null;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            downloadTask = null;
                        }
                    }
                });
        downloadTask.start();
        Logger.debug(logTag, "start down load original image");
    }

    private void showProgress() {
        progressLayoutOne.setVisibility(View.VISIBLE);
        progressLayoutThree.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressLayoutOne.setVisibility(View.GONE);
        progressLayoutThree.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Maps bytes to a sweep angle of 360*transferred/total; for example, 250 of 1000 bytes gives
     * 90 degrees. A total of 0 gives 0 instead of dividing by zero.
     */
    private void setProgress(float transferredBytes) {
        float numerator = transferredBytes;
        float sweepAngle;
        if (totalBytes != 0) {
            sweepAngle = 360 * numerator / totalBytes;
        } else {
            sweepAngle = 0;
        }
        progressBar.setSweepAngle(sweepAngle);
    }

    /**
     * Stops any running task and drops the buffer, whose null field tells the listener the
     * download is gone, then resets and hides the overlay.
     */
    private void cancelDownload() {
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }

        if (dataBuffer != null) {
            try {
                dataBuffer.close();
                dataBuffer = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setProgress(0);
        hideProgress();
    }

}
