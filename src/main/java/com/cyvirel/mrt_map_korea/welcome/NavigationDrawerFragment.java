/*
 * Fills a side drawer list with map-type, place or news-feed rows, chosen by the type passed to
 * setUp, and reports row taps to the host activity through NavigationDrawerCallbacks. onCreate
 * reads whether the drawer was ever opened and any saved selection, and onCreateView creates the
 * list; setUp must run after both, because it gives that list its adapter. navigationType and
 * selectedPosition are shared by setUp and selectItem, which uses the type to cast the adapter
 * when marking a row. The drawer toggle stores the first opening in shared preferences, which
 * stops later automatic openings.
 */
package com.cyvirel.mrt_map_korea.welcome;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.cyvirel.mrt_map_korea.R;
import com.cyvirel.mrt_map_korea.bmp.MapTypeAdapter;
import com.cyvirel.mrt_map_korea.news_rss.NewsAdapter;
import com.cyvirel.mrt_map_korea.news_rss.NewsFeeds;
import com.cyvirel.mrt_map_korea.places.PlacesAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class NavigationDrawerFragment extends Fragment {
    public NavigationDrawerFragment() {
    }
    /**
     * selectedPosition is -1 when no row is selected; navigationType is 1, 2 or 3 after setUp and
     * picks the adapter class used in casts, and stays -1 before setUp.
     */
    private int selectedPosition = 0,navigationType=-1;
    /**
     * drawerLearned mirrors the "navigation_drawer_learned" preference; restoredState is true when
     * the fragment was recreated from saved state.
     */
    private boolean drawerLearned, restoredState;
    private DrawerLayout drawerLayout;
    private View drawerView;
    private ListView listView;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationDrawerCallbacks listener;
    private BaseAdapter adapter;
    /**
     * The drawer is closed first when asked, even if the tap is then ignored. A negative position
     * or a tap on the row already selected returns, so the callback fires only on a change; with
     * an unknown navigationType it returns before notifying.
     */
    private synchronized void selectItem(int position, boolean closeDrawer) {
        if (drawerLayout != null&&closeDrawer)drawerLayout.closeDrawer(drawerView);
        if(position<0||position==selectedPosition) return;
        if(adapter==null) {return;}
        selectedPosition = position;
        if (listView != null){
            listView.setSelection(position);
            if (navigationType == 1)((MapTypeAdapter) adapter).setSelectedItem(selectedPosition);
            else if (navigationType == 2)((PlacesAdapter) adapter).setSelectedItem(selectedPosition);
            else if (navigationType == 3)((NewsAdapter) adapter).setSelectedItem(selectedPosition);
            else return;
        }
        // Also reached when listView is null, so the listener is still told about the new
        // position.
        if (listener != null&&selectedPosition>=0)listener.onDrawerItemSelected(selectedPosition);
    }
    public void closeDrawer() {
        if (drawerLayout != null)drawerLayout.closeDrawer(drawerView);
    }
    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }
    public void openDrawer() {
        if(drawerLayout != null)drawerLayout.openDrawer(drawerView);
    }
    /**
     * type picks the row source. feedType is passed to the feed loader and the news adapter. pos
     * is the row to preselect, and keepClosed makes the drawer end closed instead of open.
     */
    public void setUp(final Activity act, int fragmentId, DrawerLayout drawerLayout, int type, int feedType, int pos, final boolean keepClosed) {
        if (act == null || drawerLayout == null) {
            Log.d("MRT_KOREA", "bypass, act == null || drawerLayout == null.");
            return;
        }
        // The view to open and close is looked up in the activity by the id passed in, not taken
        // from this fragment's own view.
        drawerView=getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        navigationType=type;

        // An unknown type keeps this single row, which after numbering below shows as "(1)error"
        // in a NewsAdapter.
        String[] items={"error"};
        if(type==1) {items = getResources().getStringArray(R.array.maptype_mrt);}
        else if (type==2)items = getResources().getStringArray(R.array.places);
        else if (type==3) {
            NewsFeeds.loadFeeds(act, feedType);

            // Rows are counted from feedSources but filled from feedTitles at the same index.
            items= new String[NewsFeeds.feedSources.length];
            if (NewsFeeds.feedSources != null) {
                String[] titles = NewsFeeds.feedTitles;

                for (int i = 0; i < items.length; i++) {
                    // titles may hold "chinese;other" variants
                    if (titles != null && titles[i].length() >= 1 && titles[i].contains(";")) {
                        // A title "X;Y" becomes "Y" unless the device language is zh, when it
                        // stays "X"; a title without ";" is used whole.
                        String[] parts = titles[i].split(";");
                        String language = Locale.getDefault().getLanguage();
                        if (parts.length >= 2 && !language.equalsIgnoreCase("zh")) items[i] = parts[1];
                        else items[i] = parts[0];
                    } else items[i] = titles[i];
                    // The plus sign is escaped because replaceAll takes a regex, where + is a
                    // quantifier; "Top+News" becomes "Top News".
                    if (items[i].contains("+")) items[i] = items[i].replaceAll("\\+", " ");
                }
            }
        } else {Log.e("MRT_KOREA", "error at type.");}

        // Every row gets a 1-based number prefix, so the third title "Seoul" becomes "(3)Seoul".
        for(int i=0;i<items.length;i++)items[i]=("("+String.valueOf(i+1)+")" + items[i]).trim();

        // An out-of-range pos gives places no selection (-1) and other types row 0; for example
        // pos 5 with three rows gives -1 for type 2.
        if (pos >= 0 && pos < items.length) selectedPosition = pos;
        else if(type==2)selectedPosition=-1;
        else selectedPosition = 0;



        ArrayList<String> list = new ArrayList<>(Arrays.asList(items));

        if(type==1)adapter=new MapTypeAdapter(getActivity(),list);
        else if(type==2)adapter=new PlacesAdapter(getActivity(),list,type,-1);
        else if(type==3)adapter=new NewsAdapter(getActivity(),list,feedType);
        else adapter=new NewsAdapter(getActivity(),list,feedType);
        // listView is set in onCreateView, so setUp relies on the view having been created.
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // The isAdded checks keep these callbacks from using getActivity once the fragment is
        // detached, when it would return null.
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded())return;
                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                syncState();
            }
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded())return;
                // Only the first opening writes the preference; later openings skip the write.
                if (!drawerLearned) {
                    drawerLearned = true;
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("navigation_drawer_learned", drawerLearned).apply();
                }
                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                syncState();
            }
        };
        drawerToggle.setDrawerIndicatorEnabled(true);

        this.drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // The check uses the raw pos, so no row is highlighted when pos was out of range, even if
        // selectedPosition fell back to 0.
        if (selectedPosition >= 0 && pos < items.length) {


            // When this block is entered with an unknown type, setUp returns here and skips both
            // drawer steps below.
            if (type == 1) ((MapTypeAdapter) adapter).setSelectedItem(selectedPosition);
            else if (type == 2)((PlacesAdapter) adapter).setSelectedItem(selectedPosition);
            else if (type == 3)((NewsAdapter) adapter).setSelectedItem(selectedPosition);
            else return;

            if (selectedPosition >= 0) {
                listView.setItemChecked(selectedPosition, true);
                listView.setSelection(selectedPosition);
                listView.smoothScrollToPosition(selectedPosition);
            }
        }
        // Opens automatically only for a user who has never opened the drawer, only on a fresh
        // start, and only when the drawer is not kept closed or no row is selected.
        if((!keepClosed||selectedPosition<0)&&!drawerLearned&&!restoredState) this.drawerLayout.openDrawer(drawerView);
        // Posted so it runs after layout. keepClosed decides the final state: closed when true, open
        // otherwise, whatever the line above did.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {if(keepClosed)closeDrawer();else openDrawer();drawerToggle.syncState();}
        });
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so this fragment receives onOptionsItemSelected and can pass taps to the toggle.
        setHasOptionsMenu(true);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement the callbacks; otherwise attaching fails with this
        // clearer message.
        try {listener = (NavigationDrawerCallbacks) activity;}
        catch (ClassCastException e) {throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");}
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // drawerToggle is null until setUp has run.
        if (drawerToggle != null)drawerToggle.onConfigurationChanged(newConfig);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {super.onCreate(savedInstanceState);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Read here so setUp, which runs later, knows whether to open the drawer on its own.
        drawerLearned = sp.getBoolean("navigation_drawer_learned", false);

        if (savedInstanceState != null) {
            // Setting restoredState keeps setUp from opening the drawer on its own after
            // recreation.
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            restoredState = true;
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout root must be a ListView; it is both the returned view and listView.
        View view = listView=(ListView)inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row also closes the drawer, even when the row is already selected.
                selectItem(position, true);
            }
        });
        return view;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so selectItem no longer calls into a detached activity.
        listener = null;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle == null) return false;
        // The toggle consumes taps on the drawer icon; other items fall through to the default
        // handling.
        if (drawerToggle.onOptionsItemSelected(item))return true;

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored under the key onCreate reads back.
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    public interface NavigationDrawerCallbacks {
        void onDrawerItemSelected(int position);
    }
}
