package com.minovex.data.local;

import android.content.Context;
import android.net.Uri;

import com.minovex.fill.model.PictureDetail;

public interface LocalDataSource {

    /**
     * 是否加了过滤
     */
    void setEnabled(boolean enabled);

    /**
     * @return false表示无效此条记录，可能是该图片不在本地数据中， 或者加了过滤条件
     */
    boolean hasLocalData(String id);

    /**
     * 从assets目录读取图片资料，此方法以同步方式加载图片资料，请提前在子线程调用
     * @return 图片资料
     */
    PictureDetail loadImg(String id);

    void init(Context context);

    static Uri assetUri(String id) {
        return Uri.parse(String.format("file:///android_asset/%s/%s/png", "locald", id));
    }
}
