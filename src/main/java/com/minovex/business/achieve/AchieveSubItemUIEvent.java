/*
 * Callback from the sub-item adapter with the clicked sub-position and its task.
 */
package com.minovex.business.achieve;

import com.minovex.data.userachieve.IAchieveTask;

/**
 * 子项点击事件
 */
interface AchieveSubItemUIEvent {
    void onSubItemClicked(int position, IAchieveTask task);
}
