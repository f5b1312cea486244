/*
 * A news response whose success also requires data with a non-empty newsList; Gson fills newsList
 * from the "newsList" JSON key.
 */
package com.minovex.business.news;

import com.google.gson.annotations.SerializedName;
import com.minovex.restful.bean.BaseResponse;

import java.util.List;

public class NewsResponse extends BaseResponse<NewsResponse.NewsListData> {

    @Override
    public boolean isSuccess() {
        NewsListData data = getData();
        // An empty list counts as failure even when the base response succeeds.
        return super.isSuccess() && data != null && data.getNewsList() != null && !data.getNewsList().isEmpty();
    }

    public static class NewsListData {
        @SerializedName("newsList")
        private List<NewsBean> newsList;

        public List<NewsBean> getNewsList() {
            return newsList;
        }
    }

}
