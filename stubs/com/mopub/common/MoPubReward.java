// Stand-in for the MoPub SDK (compile-only): a reward.
package com.mopub.common;

public class MoPubReward {
}
