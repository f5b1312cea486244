package com.minovex.adsdk.adsdk_lib.notify;

//广告事件追踪
public interface IADTrackEvent {
}
