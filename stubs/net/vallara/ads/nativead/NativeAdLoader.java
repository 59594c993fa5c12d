package net.vallara.ads.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bravoria.adadapter.NativeAd;
import com.tormerio.commons.utils.AppError;

import net.vallara.ads.AdInventory;

import java.util.List;

/**
 * Stand-in for the ad SDK's native ad loader: a load takes the placement's ads from
 * {@link AdInventory} and reports them on the main thread, then finishes, with an error when
 * there was no fill. A cancelled load reports nothing.
 */
public class NativeAdLoader {
    public interface LoadListener {
        void onAdReceived(NativeAdLoader loader, List<NativeAd> ads);

        void onAdFinished(NativeAdLoader loader, AppError error);
    }

    /** The SDK's "no fill" error code. */
    public static final int ERROR_NO_FILL = 3;

    private final String placement;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean cancelled;

    public NativeAdLoader(Context context, String placement) {
        this.placement = placement;
    }

    public void load(final int count, final LoadListener listener) {
        cancelled = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                List<NativeAd> ads = AdInventory.take(placement, count);
                if (!ads.isEmpty()) {
                    listener.onAdReceived(NativeAdLoader.this, ads);
                }
                listener.onAdFinished(NativeAdLoader.this, ads.isEmpty() ? new AppError(ERROR_NO_FILL, "No fill") : null);
            }
        });
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Asks the network to have ads ready for the placement. The inventory already holds every ad
     * there is, so there is nothing to fetch ahead.
     */
    public static void preload(Context context, int count, String placement) {
    }
}
