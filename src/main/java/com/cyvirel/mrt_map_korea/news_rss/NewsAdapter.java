package com.cyvirel.mrt_map_korea.news_rss;

import android.app.Activity;

import com.cyvirel.mrt_map_korea.bmp.MapTypeAdapter;

import java.util.ArrayList;

/**
 * The drawer's rows on the news screen: the feeds.
 */
public class NewsAdapter extends MapTypeAdapter {
    public NewsAdapter(Activity act, ArrayList<String> items, int feedType) {
        super(act, items);
    }
}
