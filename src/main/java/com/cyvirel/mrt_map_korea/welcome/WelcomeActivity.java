/*
 * Hosts a bottom navigation bar with three top-level screens and a side drawer whose rows depend
 * on the current screen. Each destination change stores selectedNavId and reruns initDrawer, the
 * title, banner visibility and the progress bar; initDrawer sets the shared
 * NavigationDrawerFragment up for the map, place or news list, and locks the drawer closed on any
 * other destination. Drawer row taps return through onDrawerItemSelected and go to whatever
 * NavigationListener was registered. Back toggles the drawer on the three main screens, and the
 * exit dialog sets a flag that makes onStop end the process shortly after finishing.
 */
package com.cyvirel.mrt_map_korea.welcome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.cyvirel.mrt_map_korea.AppState;
import com.cyvirel.mrt_map_korea.AppUtils;
import com.cyvirel.mrt_map_korea.R;
import com.cyvirel.mrt_map_korea.ads.AdHelper;
import com.cyvirel.mrt_map_korea.ads.StartupTask;
import com.cyvirel.mrt_map_korea.bmp.BitmapFragment;
import com.cyvirel.mrt_map_korea.news_rss.NewsFeeds;
import com.cyvirel.mrt_map_korea.places.PlaceSettings;

public class WelcomeActivity extends AppCompatActivity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks {
    private NavigationDrawerFragment navigationDrawer;
    private NavController navController;
    private NavigationListener navigationListener;
    private ProgressBar progressBar;
    /**
     * Set only by the exit dialog's positive button; onStop reads and clears it.
     */
    private boolean exitRequested;

    /**
     * Starts on the map screen, so the initDrawer call in onCreate builds the map drawer, and a
     * first destination event for the same id is ignored.
     */
    private int selectedNavId= R.id.navigation_bitmap;

    /**
     * On the three main screens Back only opens or closes the drawer and never leaves; on any
     * other destination it asks whether to exit.
     */
    private synchronized void onBackNavigation() {
        if(selectedNavId== R.id.navigation_bitmap||selectedNavId== R.id.navigation_place||selectedNavId== R.id.navigation_news){
            NavigationDrawerFragment drawerFragment=this.navigationDrawer;
            if(drawerFragment != null) {
                if (!drawerFragment.isDrawerOpen())this.navigationDrawer.openDrawer();
                else this.navigationDrawer.closeDrawer();
            }
        }
        else showExitDialog();
    }

    private synchronized void initDrawer() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // The fragment is found by the same id that setUp later uses to find the drawer view.
        this.navigationDrawer = (NavigationDrawerFragment) this.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        // Without the fragment nothing is set up and the drawer lock is left as it was.
        if (navigationDrawer == null) return;

        if(selectedNavId== R.id.navigation_bitmap) {
            // Map screen: the stored map type is preselected, and keepClosed true leaves the drawer
            // closed.
            setDrawerLocked(false);this.navigationDrawer.setUp(this, R.id.navigation_drawer, drawerLayout, 1, -1, BitmapFragment.mapType, true);
        }
        else if(selectedNavId== R.id.navigation_place) {
            // keepClosed false: the drawer ends open on the place screen.
            setDrawerLocked(false);this.navigationDrawer.setUp(this,R.id.navigation_drawer, drawerLayout, 2, -1,PlaceSettings.selectedPlace,false);
        }
        else if(selectedNavId== R.id.navigation_news) {
            setDrawerLocked(false);
            // feedType is set before setUp, which passes it on to the feed loader and
            // adapter.
            NewsFeeds.feedType = 3;
            // The stored feed index, default 0, becomes the selected feed and is then passed as
            // pos, so that row is preselected.
            NewsFeeds.setSelectedFeed(AppUtils.getIntPref(this, NewsFeeds.prefKeySelected, 0));
            this.navigationDrawer.setUp(this, R.id.navigation_drawer, drawerLayout, 3, NewsFeeds.feedType, NewsFeeds.getSelectedFeed(), true);
        }
        else setDrawerLocked(true);
    }

    private void updateAdVisibility() {
        FrameLayout frameLayout = findViewById(R.id.ad_view_container);
        if(frameLayout == null) return;
        // The banner is hidden only on the news screen.
        frameLayout.setVisibility(this.selectedNavId== R.id.navigation_news ? View.GONE : View.VISIBLE);
    }

    private void loadMapType() {
        // A missing preference reads as 0, and a negative stored value is clamped to 0 before the
        // map drawer uses it to preselect a row.
        BitmapFragment.mapType = AppUtils.getIntPref(this,"MRT_KOREAmap_type", 0);
        if(BitmapFragment.mapType <0 ){
            BitmapFragment.mapType =0;
        }
    }

    private void setupNavigation() {
        BottomNavigationView navView = findViewById(R.id.nav_view);
        if(navView == null) return;

        // The three ids are top-level, so the action bar shows no Up arrow on them.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(R.id.navigation_bitmap, R.id.navigation_place, R.id.navigation_news).build();
        this.navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, this.navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, this.navController);

        this.navController.addOnDestinationChangedListener((controller, destination, arguments) -> {
            // A repeated event for the current destination is ignored, so the drawer is not
            // rebuilt.
            if(selectedNavId == destination.getId()) {
                Log.d("MRT_KOREA", "bypass! same nav_selected_id=" + destination.getId());
                return;
            }
            selectedNavId= destination.getId();
            initDrawer();updateTitle();
            updateAdVisibility();
            hideProgress();
        });
    }

    private synchronized void showExitDialog() {
        // No dialog is shown once the activity is finishing.
        if(isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.str_exit_message));
        // A null listener makes the neutral button only dismiss the dialog.
        builder.setNeutralButton(R.string.str_no, null);
        builder.setPositiveButton(R.string.menu_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(!WelcomeActivity.this.isFinishing()) {
                    WelcomeActivity.this.exitRequested = true;
                    WelcomeActivity.this.finish();
                }
            }
        });
        builder.create().show();
    }


    @Override
    public void onDrawerItemSelected(int selectedIndex) {
        if(selectedIndex<0) return;
        // The map and place screens pass on every row index unchanged.
        if(selectedNavId== R.id.navigation_bitmap||selectedNavId== R.id.navigation_place) {
            navigationListener.onNavigationAction(7341056, selectedIndex);
        } else if(selectedNavId== R.id.navigation_news && selectedIndex >= 0 && NewsFeeds.getSelectedFeed()!= selectedIndex) {
            if(!AppUtils.isNetworkAvailable(this)) {
                AppUtils.showToast(this, this.getString(R.string.no_internet_connection));return;
            }
            NewsFeeds.setSelectedFeed(selectedIndex);NewsFeeds.refresh();
            navigationListener.onNavigationAction(7341056,-1);
        }
    }

    public void hideProgress() {
        if(this.progressBar != null) {
            this.progressBar.setIndeterminate(false);
            this.progressBar.setVisibility(View.GONE);     //隱藏此View
        }
    }

    public void setDrawerLocked(boolean isLocked) {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if(drawerLayout == null) return;

        // Locked means held closed; on the three main screens it is unlocked before setUp.
        drawerLayout.setDrawerLockMode(isLocked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }


    public void setNavigationListener(NavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }


    @Override
    public void onBackPressed() {
        onBackNavigation();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        hideProgress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_welcome);progressBar=findViewById(R.id.progressBar1);
        hideProgress();

        // The map type is loaded before initDrawer because the map drawer preselects
        // BitmapFragment.mapType.
        loadMapType();
        setupNavigation();
        initDrawer();


        StartupTask startupTask = new StartupTask(this);
        startupTask.execute();

        AdHelper.loadBanner(this, findViewById(R.id.ad_view_container),false);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The map screen has its own menu and all others share home; updateTitle invalidates the
        // menu so it is rebuilt after each screen change.
        int menuResId = this.selectedNavId== R.id.navigation_bitmap?R.menu.menu_bitmapmap:R.menu.home;
        this.getMenuInflater().inflate(menuResId,menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_exit:
                showExitDialog();
                break;
            case R.id.menu_about:
                new AppUtils().showAbout(this);
                break;
            case R.id.menu_moreapp:
                // Offline, a message is shown and the item counts as handled.
                if(!AppUtils.isNetworkAvailable(this)) {AppUtils.showMessage(this, this.getString(R.string.no_internet_connection));
                    return true;}
                else new AppUtils().showMoreApps(this);
                break;
            default:
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_setting);
        if(item != null) {
            // The settings item shows only on the place screen; this runs again after each
            // invalidateOptionsMenu.
            item.setVisible(this.selectedNavId== R.id.navigation_place);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] grantPermissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, grantPermissions, grantResults);
        // Only results for request code 2457 are handled; when permission is granted the activity
        // is recreated so it restarts with it.
        if (requestCode == 2457) {
            // An empty result leaves AppState.requestingPermission unchanged and only logs.
            if (grantPermissions.length >= 1) {
                AppState.requestingPermission = false;
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) recreate();
                else if(grantResults[0]== PackageManager.PERMISSION_DENIED)
                    AppUtils.showSnackbar(this,"Error! Permission was denied! app need using gps.",findViewById(R.id.rel_all));
            } else Log.d("MRT_KOREA", "wait for Permissions Result.");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.updateTitle();
        this.updateAdVisibility();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the flag first makes this run once per exit; the process is killed 100 ms
        // later, after finish below has been called.
        if(this.exitRequested) {
            this.exitRequested = false;
            if(getMainLooper() != null) {
                (new Handler(this.getMainLooper())).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 100L);
            }

            this.finish();
        }

    }

    public void showProgress() {
        if(this.progressBar != null) {
            this.progressBar.setIndeterminate(true);
            this.progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void updateTitle() {
        // The title is always the app name, whatever the current screen.
        String title = this.getString(R.string.app_name);
        if(this.getSupportActionBar() != null) {
            this.getSupportActionBar().setTitle(title);
        }

        this.invalidateOptionsMenu();
    }

    public interface NavigationListener {
        void onNavigationAction(int actionId, int selectedIndex);
    }
}
