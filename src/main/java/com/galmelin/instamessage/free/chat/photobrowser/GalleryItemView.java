/*
 * Shows an image message on a photo browser page: media entry 0 is a thumbnail decoded at bind
 * time, and entry 1, when present, is the original. bindMessage resets the page for a new protoID
 * and draws the thumbnail. loadImage then decodes the original from disk through ImageLoader,
 * sampled against the screen's pixel count. For an incoming message not in the host's
 * failedMessages, it instead downloads the original with a progress sweep and decodes the bytes
 * directly. Failed downloads add the message to the shared failedMessages; tapping the failure
 * icon removes it and calls loadImage again.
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
import com.galmelin.instamessage.free.chat.BitmapSampler;
import com.galmelin.instamessage.free.chat.message.ChatMessage;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.commons.utils.ErrorInfo;
import com.tormerio.commons.utils.Logger;
import com.eltevia.common.image.ImageLoadCallback;
import com.eltevia.common.image.ImageLoader;
import com.eltevia.ui.util.DisplayUtils;
import com.eltevia.ui.view.IMCircularProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("ParserError")
public class GalleryItemView extends RelativeLayout {
	private final String logTag = "imgalleryitemview";

	PhotoBrowserHost host;
	private ImageView imageView;
	private ImageView failedView;
	private RelativeLayout progressLayoutOne;
	private RelativeLayout progressLayoutThree;
	private IMCircularProgressBar progressBar;

	private Handler handler;
	private ChatMessage message;
	private ByteArrayOutputStream dataBuffer;
	/**
	 * -1 until the first bind; bindMessage and isDifferentPosition compare protoIDs against it.
	 */
	int position = -1;
	int receivedBytes = 0;
	/**
	 * The path behind the shown image: the thumbnail's after bindMessage, and the original's once
	 * loadImage finds it on disk or a download succeeds.
	 */
	private String imagePath;
	/**
	 * Kept so releaseImage can cancel a pending disk decode.
	 */
	private ImageLoader imageLoader;

	/**
	 * Reset by every loadImage call and set when nothing needs fetching; needsDownload returns
	 * false while it is true.
	 */
	private boolean loaded = false;

	private ImageDownloadTask downloadTask;

	/**
	 * True for thumbnail-only messages at bind time, once the original is found on disk, or after
	 * downloaded bytes decode; bindMessage, releaseImage and a failed disk decode clear it.
	 */
	private boolean imageReady = false;
	private float totalBytes = 0;

	Runnable onLoadedListener;

	public GalleryItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
		handler = new Handler();
		failedView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removing the message from failedMessages lets loadImage start the download
				// again.
				host.failedMessages.remove(message);
				loadImage();
				failedView.setVisibility(INVISIBLE);
				showProgress();
			}
		});
	}

	public GalleryItemView(Context context) {
		this(context, null);
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.chat_original_image_item, this);
		imageView = (ImageView) findViewById(R.id.iv_original_image);
		failedView = (ImageView) findViewById(R.id.iv_original_failed);
		progressLayoutOne = (RelativeLayout) findViewById(R.id.layout_photo_browser_item_progress_one);
		progressLayoutThree = (RelativeLayout) findViewById(R.id.layout_photo_browser_item_progress_three);
		progressBar = (IMCircularProgressBar) findViewById(R.id.circular_progress_bar);
		progressBar.setBarForeColor(Color.WHITE);
		progressBar.setBarBackColor(Color.GRAY);
		progressBar.setViewBackColor(Color.TRANSPARENT);
		progressBar.setBarWidth((int) (2 * 2));
	}

	public void setHost(PhotoBrowserHost browserView) {
		host = browserView;
	}

	/**
	 * For a new protoID, stops the old download and image, then draws the thumbnail from entry 0.
	 * With one entry, the image is ready. With more, a failed message shows the failure icon, and
	 * a missing original shows the overlay. For example, two entries with the original not on disk
	 * give the thumbnail plus the overlay, while the download waits for loadImage.
	 */
	public void bindMessage(ChatMessage message, int protoID) {
		if (position != protoID) {
			hideProgress();
			failedView.setVisibility(INVISIBLE);
			imageReady = false;
			this.message = message;
			position = protoID;
			if (this.message != null) {
				cancelDownload();
				releaseImage();
				ArrayList<Map<String, Object>> list = this.message.getMediaList();
				if (list != null && list.size() > 0) {
					Map<String, Object> imageData = list.get(0);
					setThumbnailImage(imageData);
					// only the thumbnail exists, there is no original to fetch
					if (list.size() == 1) {
						imageReady = true;
					} else {
						if (this.isMessageDismissed()) {
							failedView.setVisibility(VISIBLE);
						} else {
							String local = String.valueOf(list.get(1).get("LocalPath"));
							if (!new File(local).exists()) {
								showProgress();
							}
						}
					}
				}
			}
		}
	}

	public boolean isDifferentPosition(int protoID) {
		return position != protoID;
	}

	/**
	 * The map is a media entry, not a message; file or decode errors are only printed, and host is
	 * read only for multi-entry lists.
	 */
	private void setThumbnailImage(Map<String, Object> message) {
		try {
			imagePath = String.valueOf(message.get("LocalPath"));
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPurgeable = true;
			FileInputStream fis;
			Bitmap bitmap;

			fis = new FileInputStream(imagePath);
			bitmap = BitmapFactory.decodeStream(fis, null, opts);
			fis.close();
			imageView.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Needs a bound message. With exactly two entries and the original not ready, the original is
	 * decoded from disk if present. With one entry, the image is marked loaded. Otherwise, loaded
	 * follows imageReady. A download starts while loaded stays false, for example with two entries
	 * and the original missing.
	 */
	public void loadImage() {
		loaded = false;
		ArrayList<Map<String, Object>> list = message.getMediaList();
		if (list != null && list.size() == 2 && !imageReady) {
			String local = String.valueOf(list.get(1).get("LocalPath"));
			if (new File(local).exists()) {
				imagePath = local;

				loaded = true;
				imageReady = true;
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The bounds-only pass reads the size without allocating pixels; BitmapSampler
				// then gets the screen's width*height pixel count to choose the sample size for
				// the real pass.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(local, opts);
				opts.inSampleSize = BitmapSampler.computeSampleSize(opts, -1,
						DisplayUtils.getDisplayMetrics().widthPixels * DisplayUtils.getDisplayMetrics().heightPixels);
				Logger.debug(logTag, "inSampleSize=" + opts.inSampleSize);
				opts.inJustDecodeBounds = false;
				opts.inPurgeable = true;
				imageLoader = new ImageLoader();
				imageLoader.setOptions(opts);
				// The decode is asynchronous; a null bitmap is ignored, and a failure only clears
				// imageReady while loaded stays true.
				imageLoader.load(local, new ImageLoadCallback() {

					@Override
					public void onLoaded(Bitmap bitmap) {
						if (null != bitmap) {
							imageView.setImageBitmap(bitmap);
							if (onLoadedListener != null) {
								onLoadedListener.run();
							}
						}
					}

					@Override
					public void onFailed(ErrorInfo error) {
						imageReady = false;
					}
				});
			}
		} else if (list != null && list.size() == 1) {
			loaded = true;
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
	 * Downloads only for incoming messages, with no task already running, nothing loaded and no
	 * recorded failure.
	 */
	private boolean needsDownload() {
		return message != null && !message.isOutgoing() && downloadTask == null
				&& !loaded && !isMessageDismissed();
	}

	private void startDownload() {
		dataBuffer = new ByteArrayOutputStream();
		receivedBytes = 0;
		downloadTask = new ImageDownloadTask(
				"message", message,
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

					@SuppressLint("ParserError")
					@Override
					public void onDataReceived(byte[] data) {
						try {
							if (null != dataBuffer) {
								// For example, with totalBytes 4000, 900 bytes received and a
								// 100-byte chunk, the arc is 360*1000/4000 = 90 degrees.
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
						Analytics.logEvent("Receive_OriginalImageMessage_Result",
								eventInfoMap);
						if (!GalleryItemView.this.host.failedMessages.contains(message)) {
							GalleryItemView.this.host.failedMessages.add(message);
						}
						setProgress(0);
						hideProgress();
						downloadTask = null;
						failedView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(ChatMessage message) {
						try {

							Map<String, String> eventInfoMap = new HashMap<String, String>();
							eventInfoMap.put("status", "success");
							Analytics.logEvent("Receive_OriginalImageMessage_Result",
									eventInfoMap);
							Logger.debug(logTag, "down load original image success");

							// The original is media entry 1; its LocalPath becomes imagePath even
							// if the buffer then turns out to be null.
							Map<String, Object> imageData = (Map<String, Object>) (GalleryItemView.this.message
									.getMediaList().get(1));
							String local = String.valueOf(imageData
									.get("LocalPath"));
							imagePath = local;
							if (null == dataBuffer) {
								return;
							}
							byte[] data = dataBuffer.toByteArray();
							if (sizeUnknown) {
								totalBytes = data.length;
								setProgress(totalBytes);
							}

							// Downloaded bytes are decoded at full size, with no sample size as in
							// loadImage, and shown directly.
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inPurgeable = true;
							Bitmap bitmap = BitmapFactory.decodeByteArray(data,
									0, data.length, opts);

							if (null != bitmap) {
								imageView.setImageBitmap(bitmap);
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
								// The overlay disappears 100 ms later through the Handler of the
								// constructing thread, and downloadTask is cleared on every path.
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

	/**
	 * Hides the two progress layouts only; progressBar's own visibility is left as it is.
	 */
	private void hideProgress() {
		progressLayoutOne.setVisibility(View.GONE);
		progressLayoutThree.setVisibility(View.GONE);
	}

	/**
	 * Sweep is 360*transferred/total; a total of 0 draws an empty arc instead of dividing by zero.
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
	 * Nulling dataBuffer makes the listener drop later chunks and return early from onSuccess.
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

	public String getImageFilePath() {
		return this.imagePath;
	}

	private void releaseImage() {
		if (imageLoader != null) {
			imageLoader.cancel();
			imageLoader = null;
		}
		imageReady = false;
		imageView.setImageBitmap(null);
	}

	/**
	 * Nulls imageView, so the view must not be bound or loaded again afterwards.
	 */
	public void recycle() {
		cancelDownload();
		releaseImage();
		imageView = null;
	}

}
