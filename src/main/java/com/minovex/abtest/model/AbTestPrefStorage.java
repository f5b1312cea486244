/*
 * Keeps the user's group id and user tag in the private SharedPreferences file "ab_test_pref".
 * Both getters return -1 when the key is absent, and AbTestState treats -1 as not stored.
 */
package com.minovex.abtest.model;

import android.content.Context;
import android.util.Log;

public class AbTestPrefStorage {

    public int getUserGroupId(Context context) {
        return context.getSharedPreferences("ab_test_pref", Context.MODE_PRIVATE).getInt("user_group_id", -1);
    }

    void setUserGroupId(Context context, int groupId) {
        Log.w("ABTestPrefStorage", "setUserTag " + groupId);
        // apply writes asynchronously, but a later read in the same process sees the new value.
        context.getSharedPreferences("ab_test_pref", Context.MODE_PRIVATE).edit().putInt("user_group_id", groupId).apply();
    }

    int getUserTag(Context context) {
        return context.getSharedPreferences("ab_test_pref", Context.MODE_PRIVATE).getInt("user_tag", -1);
    }
}
