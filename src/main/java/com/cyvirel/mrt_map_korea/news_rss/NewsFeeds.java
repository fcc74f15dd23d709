/*
 * Holds the news feeds' static state and fetches the selected feed. loadFeeds must run first: it
 * keeps the application context and reads the feed addresses and titles, rewriting every address
 * to feedServer + /rss/<index>.xml when feedServer is already set. setSelectedFeed stores the
 * index and persists it. refresh downloads that feed on OkHttp's threads, parseTitles extracts the
 * item titles, and the new list replaces items on the main thread before onRefreshed runs. A
 * failed request is only logged, so items stays as it was.
 */
package com.cyvirel.mrt_map_korea.news_rss;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Xml;

import com.cyvirel.mrt_map_korea.AppUtils;
import com.cyvirel.mrt_map_korea.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The news feeds: their RSS addresses and drawer titles, the selected feed, and the titles of its
 * items, fetched by refresh.
 */
public class NewsFeeds {
    public static final String prefKeySelected = "MRT_KOREAnews_feed";
    public static int feedType;
    /**
     * Both are null until loadFeeds runs, and refresh returns early while feedSources is null.
     */
    public static String[] feedSources, feedTitles;
    // When set, the feeds are fetched from this server as /rss/<index>.xml: tests and the start
    // command point it at the stand-in in stubs/.
    public static String feedServer = null;
    /**
     * refresh swaps in a new list rather than adding to this one, so holders of the old reference
     * do not see new titles.
     */
    public static List<String> items = new ArrayList<>();
    // Run on the main thread when a refresh has replaced items.
    public static Runnable onRefreshed;
    private static int selectedFeed = 0;
    /**
     * Holds the application context rather than the activity, so this static field does not keep a
     * finished activity alive. While it is null, setSelectedFeed keeps the index in memory only.
     */
    private static Context context;
    private static final OkHttpClient httpClient = new OkHttpClient();

    public static void loadFeeds(Activity act, int type) {
        feedType = type;
        context = act.getApplicationContext();
        feedSources = act.getResources().getStringArray(R.array.feed_sources);
        feedTitles = act.getResources().getStringArray(R.array.feed_titles);
        if (feedServer != null) {
            for (int i = 0; i < feedSources.length; i++) feedSources[i] = feedServer + "/rss/" + i + ".xml";
        }
    }

    public static void setSelectedFeed(int index) {
        selectedFeed = index;
        if (context != null) AppUtils.setIntPref(context, prefKeySelected, index);
    }

    public static int getSelectedFeed() {
        return selectedFeed;
    }

    public static void refresh() {
        // Returns before any request if loadFeeds has not run or if the selected index lies beyond
        // the feed list.
        if (feedSources == null || selectedFeed >= feedSources.length) return;
        Request request = new Request.Builder().url(feedSources[selectedFeed]).build();
        // enqueue runs the call on OkHttp's dispatcher threads, so refresh returns at once and
        // both callbacks run off the main thread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("MRT_KOREA", "feed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Parsing happens on the network thread. A malformed document throws IOException
                // out of parseTitles, which skips the post below and leaves items unchanged.
                List<String> titles = parseTitles(response.body().byteStream());
                // items and onRefreshed are touched only on the main thread, so the listener can
                // safely rebuild views there.
                new Handler(Looper.getMainLooper()).post(() -> {
                    items = titles;
                    if (onRefreshed != null) onRefreshed.run();
                });
            }
        });
    }

    // The titles of an RSS document's items.
    static List<String> parseTitles(InputStream in) throws IOException {
        List<String> titles = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            boolean inItem = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                // inItem stays false until the first <item> start tag, so the channel's own title
                // is skipped. For example, <channel><title>News</title><item><title> A
                // </title></item></channel> yields ["A"].
                if (parser.getName().equals("item")) inItem = true;
                else if (inItem && parser.getName().equals("title")) titles.add(parser.nextText().trim());
            }
        } catch (XmlPullParserException e) {
            // Wraps parse errors as IOException, so callers have a single checked exception to
            // handle.
            throw new IOException(e);
        }
        return titles;
    }
}
