// Stand-in for Google Mobile Ads (play-services-ads) RewardItem: the reward of a watched video.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
