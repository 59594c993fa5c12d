package net.vallara.ads;

import com.bravoria.adadapter.NativeAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad network: it holds the ads that a caller (a test, the start command) has put
 * in for each placement, and the loaders and ad views take them from here in order. A placement
 * with no ads left answers no-fill. No network.
 */
public class AdInventory {
    private static final Map<String, LinkedList<NativeAd>> ads = new HashMap<>();

    public static synchronized void put(String placement, NativeAd ad) {
        LinkedList<NativeAd> list = ads.get(placement);
        if (list == null) {
            list = new LinkedList<>();
            ads.put(placement, list);
        }
        list.add(ad);
    }

    /** Takes up to count ads of the placement; an empty list is no fill. */
    public static synchronized List<NativeAd> take(String placement, int count) {
        List<NativeAd> result = new ArrayList<>();
        LinkedList<NativeAd> list = ads.get(placement);
        while (list != null && !list.isEmpty() && result.size() < count) {
            result.add(list.removeFirst());
        }
        return result;
    }

    public static synchronized void clear() {
        ads.clear();
    }
}
