// Stand-in for the ad SDK's InitializationStatus (stubs/).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
