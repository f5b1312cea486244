// Stand-in for the IronSource SDK (compile-only): demand-only rewarded video listener.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;

public interface ISDemandOnlyRewardedVideoListener {
    void onRewardedVideoAdOpened(String instanceId);
    void onRewardedVideoAdClosed(String instanceId);
    void onRewardedVideoAvailabilityChanged(String instanceId, boolean available);
    void onRewardedVideoAdRewarded(String instanceId, Placement placement);
    void onRewardedVideoAdShowFailed(String instanceId, IronSourceError error);
    void onRewardedVideoAdClicked(String instanceId, Placement placement);
}
