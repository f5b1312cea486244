// Stand-in for the AdColony SDK (compile-only): reward listener (the app overrides nothing).
package com.adcolony.sdk;

public interface AdColonyRewardListener {
}
