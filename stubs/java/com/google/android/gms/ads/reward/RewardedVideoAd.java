// Stand-in for Google Mobile Ads (play-services-ads) RewardedVideoAd: ready after loadAd() unless
// its unit id is empty; show() uses it up, then rewards, completes and closes it on the main
// thread through the listener set at that time.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private boolean loaded;
    private RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context) {
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {
        loaded = !TextUtils.isEmpty(adUnitId);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            RewardedVideoAdListener l = listener;
            if (l != null) {
                l.onRewarded(new RewardItem() {
                });
                l.onRewardedVideoCompleted();
                l.onRewardedVideoAdClosed();
            }
        });
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }
}
