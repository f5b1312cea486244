/*
 * Contract for presenting update info and dismissing it later.
 */
package com.minovex.business.update.v2;

import com.minovex.restful.bean.UpdateResp;

public interface UpdateUI {
    void handleUpdateInfo(UpdateResp.Data data);
    void destroy();
}
