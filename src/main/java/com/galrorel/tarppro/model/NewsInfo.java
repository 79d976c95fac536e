/*
 * Holds one news entry: numeric id, title, two release-date strings, detail URL and a read marker
 * stored as an int. A static parser turns a JSON array into a list of entries. Each parsed entry
 * is also passed to a NewsSQLiteDBHelper, which decides through a check on the id whether to store
 * it.
 */
package com.galrorel.tarppro.model;

import android.content.Context;

import com.galrorel.tarppro.util.NewsSQLiteDBHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Model class : NewsInfo.
 */
public class NewsInfo {

    private  String title ,
            released_at , released_at_jp , url_detail;

    /**
     * Read marker kept as an int. The parser always starts it at 0, whatever the database already
     * holds for that id.
     */
    private  int isRead ;

    public int getNewsId() {
        return newsId;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    private  int newsId ;

    /**
     * Each element becomes a NewsInfo whose read marker is 0. It joins the returned list before
     * the database step, so the list holds every parsed entry whatever the helper does. A missing
     * key throws JSONException, which ends the loop and returns the entries parsed so far. An
     * entry whose database step has already run stays stored.
     */
    public static ArrayList<NewsInfo> getNewsItemListFromJSOn(JSONArray responseArray , Context context , NewsSQLiteDBHelper helper){

        ArrayList<NewsInfo> newsItemArrayList = new ArrayList<NewsInfo>();
        String  newsIdStr = "";
        NewsInfo newsInfo;
        try {
            for (int i = 0; i< responseArray.length(); i++){
                 newsInfo = new NewsInfo();
                newsIdStr = responseArray.getJSONObject(i).getString("news_id");
                // A non-numeric news_id throws NumberFormatException. Only JSONException is caught
                // here, so this one reaches the caller.
                newsInfo.setNewsId(Integer.parseInt(newsIdStr));
                newsInfo.setTitle(responseArray.getJSONObject(i).getString("title"));
                newsInfo.setReleased_at( responseArray.getJSONObject(i).getString("released_at"));
                newsInfo.setReleased_at_jp(responseArray.getJSONObject(i).getString("released_at_jp"));
                newsInfo.setUrl_detail(responseArray.getJSONObject(i).getString("url_detail"));
                newsInfo.setRead(0);
                newsItemArrayList.add(newsInfo) ;

                // addNews runs only when the helper's check on the raw id string returns true. The
                // string form of the id is passed, not the parsed int.
                if(helper.CheckIsDataAlreadyInDBorNot(newsIdStr)){
                    helper.addNews(newsInfo);
                }
            }



        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  newsItemArrayList ;

    }

    public int getRead() {
        return isRead;
    }

    public void setRead(int read) {
        isRead = read;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReleased_at() {
        return released_at;
    }

    public void setReleased_at(String released_at) {
        this.released_at = released_at;
    }

    public String getReleased_at_jp() {
        return released_at_jp;
    }

    public void setReleased_at_jp(String released_at_jp) {
        this.released_at_jp = released_at_jp;
    }

    public String getUrl_detail() {
        return url_detail;
    }

    public void setUrl_detail(String url_detail) {
        this.url_detail = url_detail;
    }
}
