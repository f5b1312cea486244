/*
 * Flattens image items into a list with a month header before each run of items from one calendar
 * month. appendToLastMonth continues an existing list: items in the same month and year as the
 * list's last image are appended without a header, and the rest go through groupByMonth. Items are
 * taken in list order, so a month that appears again after another month gets a second header.
 */
package com.minovex.business.daily.v2;

import com.coloringgame.artdesgin.R;
import com.minovex.App;

import java.util.Calendar;
import java.util.List;

public class MonthGrouper {

    public static void appendToLastMonth(List<DailyImgItem> recomList, List<DailyItem> dailyList) {
        int size = dailyList.size();
        if (size == 0) {
            groupByMonth(recomList, dailyList);
            return;
        }

        DailyItem lastItem = dailyList.get(size - 1);
        // A list that ends in a header or any other non-image entry starts grouping afresh, adding
        // a header for the first item.
        if (!(lastItem instanceof DailyImgItem)) {
            groupByMonth(recomList, dailyList);
            return;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(((DailyImgItem) lastItem).timestamp);
        int lastImgMonth = calendar.get(Calendar.MONTH);
        int lastTagYear = calendar.get(Calendar.YEAR);

        int index = 0;
        for (DailyImgItem item : recomList) {
            calendar.setTimeInMillis(item.timestamp);

            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);

            // Stops at the first item from another month. If the last image is in MONTH 2 and the
            // new items fall in 2, 2 and 3, the first two are appended and the rest are grouped
            // with a new header.
            if (month != lastImgMonth || year != lastTagYear) {
                break;
            }
            dailyList.add(item);
            index++;
        }


        if (recomList.size() > index) {
            groupByMonth(recomList.subList(index, recomList.size()), dailyList);
        }


    }

    public static DailyTipItem createMonthHeader(DailyImgItem item) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(item.timestamp);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        DailyTipItem tipItem = new DailyTipItem();
        // The header stores the zero-based month in index and the year in count.
        tipItem.index = month;
        tipItem.count = year;
        tipItem.label = getMonthName(year, month);
        return tipItem;
    }

    public static void groupByMonth(List<DailyImgItem> recomList, List<DailyItem> dailyList) {
        if (recomList == null || recomList.size() == 0) {
            return;
        }

        // -1 matches no real month or year, so the first item always gets a header.
        int lastImgMonth = -1;
        int lastTagYear = -1;
        Calendar calendar = Calendar.getInstance();

        for (DailyImgItem item : recomList) {

            calendar.setTimeInMillis(item.timestamp);

            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);

            if (lastImgMonth != month || lastTagYear != year) {
                lastImgMonth = month;
                lastTagYear = year;

                DailyTipItem tipItem = new DailyTipItem();
                tipItem.index = month;
                tipItem.count = year;
                tipItem.label = getMonthName(year, month);
                dailyList.add(tipItem);
            }

            dailyList.add(item);
        }
    }

    private static String[] monthNames;

    /**
     * Month names are loaded once from resources and indexed by the zero-based Calendar month, so
     * the array needs twelve entries.
     */
    private static String getMonthName(int year, int month) {
        if (monthNames == null) {
            monthNames = App.getInstance().getResources().getStringArray(R.array.pbn_common_month);
        }
        return monthNames[month];
    }

}
