/*
 * Lists NewsFeeds.items in a ListView. On creation it shows the current items at once, registers
 * showItems as NewsFeeds.onRefreshed and starts a refresh, so the list is rebuilt when the
 * download finishes. On resume it becomes the activity's navigation listener. A drawer action then
 * only redraws whatever items are stored at that moment.
 */
package com.cyvirel.mrt_map_korea.news_rss;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.cyvirel.mrt_map_korea.R;
import com.cyvirel.mrt_map_korea.welcome.WelcomeActivity;

/**
 * The news screen: the titles of the selected feed's items.
 */
public class NewsFragment extends Fragment implements WelcomeActivity.NavigationListener {
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = (ListView) inflater.inflate(R.layout.fragment_news, container, false);
        showItems();
        NewsFeeds.onRefreshed = this::showItems;
        NewsFeeds.refresh();
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((WelcomeActivity) requireActivity()).setNavigationListener(this);
    }

    @Override
    public void onNavigationAction(int actionId, int selectedIndex) {
        showItems();
    }

    private void showItems() {
        // A new adapter is built on every call because refresh replaces the NewsFeeds.items list
        // object, so an adapter holding the old list would never see the new titles.
        listView.setAdapter(new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_1, NewsFeeds.items));
    }
}
