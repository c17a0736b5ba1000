// Stand-in for the ad SDK's MobileAds (stubs/): no ad server exists here, so no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {
    /** Error code the SDK reports when no ad could be had. */
    static final int ERROR_CODE_NO_FILL = 3;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus() {});
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd() {
            private RewardedVideoAdListener listener;

            public void setRewardedVideoAdListener(RewardedVideoAdListener l) {
                listener = l;
            }

            // Instead of requesting an ad like the SDK, this at once reports failure with the
            // no-fill code, or nothing without a listener.
            public void loadAd(String adUnitId, AdRequest request) {
                if (listener != null) {
                    listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }

            public boolean isLoaded() {
                return false;
            }

            public void show() {
            }

            public void pause(Context c) {
            }

            public void resume(Context c) {
            }

            public void destroy(Context c) {
            }
        };
    }
}
