// Stand-in for the ad SDK's RewardItem (stubs/).
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
