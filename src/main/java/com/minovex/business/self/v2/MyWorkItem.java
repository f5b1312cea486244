/*
 * Pairs a stored work entity with its key; MyWorkLoader sets isLocal from the cache's
 * saved-progress check.
 */
package com.minovex.business.self.v2;

import com.minovex.data.db.entities.MyWorkEntity;

public class MyWorkItem {

    public final String workKey;
    /**
     * False until the loader sets it while building the list.
     */
    public boolean isLocal;
    private MyWorkEntity work;

    public MyWorkItem(String workKey, MyWorkEntity work) {
        this.workKey = workKey;
        this.work = work;
    }

    public MyWorkEntity getWork() {
        return work;
    }

    public void setWork(MyWorkEntity work) {
        this.work = work;
    }
}
