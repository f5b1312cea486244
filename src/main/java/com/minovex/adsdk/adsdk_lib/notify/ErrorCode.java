package com.minovex.adsdk.adsdk_lib.notify;

//广告请求的错误码
public enum ErrorCode {
	None,
	NotFill,//广告没填充
	NetWorkError,//网络错误
	TimerOut,//超时
	TimerOutNotRetry,//超时，但不重试了
	Frenquent,//广告展示过于频繁
	ServerError,
	HaltError,//当次不再重试
	Other,

}
