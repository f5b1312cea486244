/*
 * Card-level click callback with the card position, sub-position and task.
 */
package com.minovex.business.achieve;

import com.minovex.data.userachieve.IAchieveTask;

interface ItemClickListener {
    void onItemClicked(int groupPosition, int subPosition, IAchieveTask task);
}
