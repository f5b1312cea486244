/*
 * Tracks a remaining-weight budget for each ad task, keyed by task ID, and ranks tasks by it.
 * addTasks must run first to register each task's weight and priority. consume then spends one
 * unit of a task's budget, and sortByWeight or selectTask put the task with the most budget left
 * first, breaking ties by higher priority. Once any task registers with weight 0, budgets stop
 * counting and ranking uses priority alone.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import com.minovex.adsdk.adsdk_lib.impl.adtask.BaseADTask;
import com.minovex.adsdk.adsdk_lib.impl.util.IntHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 用与协调选择广告，会基于权重选择，而非权重存粹的广告加载优先级问题
class AdWeightSorter {
    /**
     * Cleared for good by any zero-weight task. While false, consume does nothing and comparisons
     * skip the remaining-budget step.
     */
    boolean weighted = true;
    /**
     * Re-adding an ID replaces its entry, which resets remaining to the new total.
     */
    HashMap<String, WeightEntry> weightMap = new HashMap<String, WeightEntry>();

    List<String> taskIds = new ArrayList<String>();
    /**
     * Holds the largest priority added so far; it stays 0 when every priority is 0 or less.
     */
    int maxWeight = 0;

    public void addTasks(List<BaseADTask> tasks) {
        for (int i = 0; i < tasks.size(); i++) {
            BaseADTask tk = tasks.get(i);

            WeightEntry wEntry = new WeightEntry();
            wEntry.taskId = tk.GetID();
            wEntry.total = tk.getWeight();
            wEntry.remaining = wEntry.total;
            wEntry.priority = tk.getPriority();

            if (wEntry.total == 0) {
                weighted = false;
            }

            if (wEntry.priority > maxWeight) {
                maxWeight = wEntry.priority;
            }

            weightMap.put(tk.GetID(), wEntry);
            taskIds.add(tk.GetID());
        }
    }

    /**
     * Ranks all registered entries, not just the given tasks. It then returns the task in the list
     * whose ID matches the winner, or null when none of them does.
     */
    public BaseADTask selectTask(List<BaseADTask> tasks) {
        List<WeightEntry> list = new ArrayList<>();
        for (Map.Entry<String, WeightEntry> entry : weightMap.entrySet()) {
            list.add(entry.getValue());
        }

        WeightEntry wEntry = pickBest();
        for (int i = 0; i < tasks.size(); i++) {
            BaseADTask tk = tasks.get(i);
            if (tk.GetID() == wEntry.taskId) {
                return tk;
            }
        }

        return null;
    }

    /**
     * remaining may drop below zero; when two compared entries are both negative, the ranking
     * switches to their overdraw percentage. IDs never added are ignored.
     */
    public void consume(String taskId) {
        if (!weighted) {
            return;
        }

        WeightEntry wEntry = weightMap.get(taskId);
        if (wEntry == null) {
            return;
        }

        wEntry.remaining--;
    }

    public List<BaseADTask> sortByWeight(List<BaseADTask> tasks) {
        return sortTasks(tasks, weighted);
    }

    /**
     * A null or one-element list comes back as is; any other list gives a new list in ranked
     * order. With sortWeight false, only priority decides the order.
     */
    public List<BaseADTask> sortTasks(List<BaseADTask> tasks, boolean sortWeight) {
        if (tasks == null || tasks.size() == 1) {
            return tasks;
        }

        List<WeightEntry> entries = new ArrayList<>();
        for (int i = 0; i < tasks.size(); i++) {
            BaseADTask tk = tasks.get(i);
            entries.add(weightMap.get(tk.GetID()));
        }

        // The comparator swaps its arguments, so larger compareEntries results sort first. For
        // example, remaining 3 vs 1 gives compareEntries(1-entry, 3-entry) = -1, which puts the
        // 3-entry ahead.
        WeightComparator comp = new WeightComparator();
        comp.ascending = sortWeight;
        Collections.sort(entries, comp);

        List<BaseADTask> result = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            WeightEntry entry = entries.get(i);
            for (int j = 0; j < tasks.size(); j++) {
                BaseADTask tk = tasks.get(j);
                if (tk.GetID() == entry.taskId) {
                    result.add(tk);
                    break;
                }
            }
        }

        return result;
    }

    class WeightEntry {
        public String taskId;

        public int remaining;
        public int total;

        public int priority;

        /**
         * Absolute rounded share of total still left: remaining -1 of total 4 gives round(-25.0) =
         * -25, returned as 25. A total of 0 gives 0.
         */
        public int getPercent() {
            if (total == 0) {
                return 0;
            } else {
                return Math.abs(Math.round((float) (remaining * 100) / total));
            }
        }
    }

    private class WeightComparator implements Comparator {
        public boolean ascending;

        @Override
        public int compare(Object objLeft, Object objRight) {
            WeightEntry left = (WeightEntry) objLeft;
            WeightEntry right = (WeightEntry) objRight;

            return compareWeights(left, right);
        }

        public int compareWeights(WeightEntry l, WeightEntry r) {
            return compareEntries(r, l, ascending);
        }
    }


    /**
     * A positive result means l ranks ahead of r. With ascending set, more remaining wins. When
     * both are negative, the smaller overdraw percentage wins, e.g. -1 of 4 (25) beats -1 of 2
     * (50). A negative remaining loses to any non-negative one through the plain difference. Ties
     * and unweighted cases fall through to priority.
     */
    private static int compareEntries(WeightEntry l, WeightEntry r, boolean ascending) {
        int cmp = 0;
        if (ascending) {
            if (l.remaining < 0 && r.remaining < 0) {
                cmp = r.getPercent() - l.getPercent();
            } else {
                cmp = l.remaining - r.remaining;
            }
        }

        if (cmp > 0) {
            return 1;
        } else if (cmp < 0) {
            return -1;
        } else {
            // 优先级高的排在前面
            if (l.priority > r.priority) {
                return 1;
            } else if (l.priority < r.priority) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Keeps the first entry and replaces it only with a strictly better one, so exact ties stay
     * with the earlier entry in list order; for pickBest that is HashMap iteration order. Returns
     * null for an empty list, and indexHolder gets the winner's index.
     */
    private WeightEntry findBest(List<WeightEntry> list, IntHolder indexHolder) {
        indexHolder.value = 0;

        WeightEntry best = null;
        for (int i = 0; i < list.size(); i++) {
            WeightEntry wEntry = list.get(i);

            if (best == null) {
                best = wEntry;
                continue;
            }

            int bstValue = compareEntries(best, wEntry, weighted);

            if (bstValue < 0) {
                best = wEntry;
                indexHolder.value = i;
            }
        }

        return best;
    }

    private WeightEntry pickBest() {
        List<WeightEntry> list = new ArrayList<>();
        for (Map.Entry<String, WeightEntry> entry : weightMap.entrySet()) {
            list.add(entry.getValue());
        }

        IntHolder indexHolder = new IntHolder();
        WeightEntry wEntry = findBest(list, indexHolder);
        return wEntry;
    }

    /**
     * Budgets are listed only for two or more tasks, in task order. Overdrawn ones also show their
     * percentage, e.g. -1 of 4 prints -1(25%).
     */
    public void logWeights(String adLabel, List<BaseADTask> tasks) {
        String ids = "";
        for (int i = 0; i < tasks.size(); i++) {
            BaseADTask tk = tasks.get(i);
            ids += tk.GetID();
            ids += " ";
        }

        String weightInfo = "";
        if (tasks.size() > 1) {
            for (int i = 0; i < tasks.size(); i++) {
                BaseADTask tk = tasks.get(i);
                WeightEntry wEntry = weightMap.get(tk.GetID());
                weightInfo += wEntry.remaining;
                if (wEntry.remaining < 0) {
                    weightInfo += ("(" + wEntry.getPercent() + "%)");
                }
                weightInfo += " ";
            }
        }

        AdLog.logMessage(adLabel + "=======================================");
        AdLog.logMessage(adLabel + ids);
        if (weightInfo.length() > 0) {
            AdLog.logMessage(adLabel + "动态权重: " + weightInfo);
        }
        AdLog.logMessage(adLabel + "=======================================");
    }
}
