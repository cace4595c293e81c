// Stand-in for the Tapsell Plus ad SDK (an ad service, not rebuilt here): every request loads
// an ad at once, and an ad that was handed out and not shown yet plays through to its reward and
// then closes.
package ir.tapsell.plus;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import ir.tapsell.plus.model.AdNetworks;
import ir.tapsell.plus.model.TapsellPlusAdModel;
import ir.tapsell.plus.model.TapsellPlusErrorModel;

import java.util.HashSet;
import java.util.Set;

public class TapsellPlus {
    private static int count = 0;
    private static final Set<String> loaded = new HashSet<>();

    public static void initialize(Context context, String appKey, TapsellPlusInitListener listener) {
        listener.onInitializeSuccess(AdNetworks.TAPSELL);
    }

    public static void requestRewardedVideoAd(Activity activity, String zoneId, AdRequestCallback callback) {
        String responseId = zoneId + "-" + (++count);
        loaded.add(responseId);
        callback.response(new TapsellPlusAdModel(responseId));
    }

    public static void showRewardedVideoAd(Activity activity, String responseId, AdShowListener listener) {
        if (loaded.remove(responseId)) {
            TapsellPlusAdModel ad = new TapsellPlusAdModel(responseId);
            listener.onOpened(ad);
            listener.onRewarded(ad);
            listener.onClosed(ad);
        } else {
            listener.onError(new TapsellPlusErrorModel());
        }
    }

    public static void destroyStandardBanner(Activity activity, String zoneId, ViewGroup container) {
        container.removeAllViews();
    }
}
