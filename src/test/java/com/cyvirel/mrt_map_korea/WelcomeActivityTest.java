/*
 * Drives WelcomeActivity under Robolectric through its bottom navigation, drawer, options menu and
 * location permission answer, and exercises PhotoLoader against the local StubServer. setUp aims
 * the photo and feed URLs at StubServer and resets the statics that outlive an activity: news
 * items, map type and chosen place. Without that reset, one test's state would leak into the next.
 * Helpers locate the drawer's ListView and the shown screen's view, and advance the main looper
 * while drawing the window so animations progress. Tests that wait on downloads poll with waitFor
 * because OkHttp answers on its own threads.
 */
package com.cyvirel.mrt_map_korea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.cyvirel.mrt_map_korea.bmp.BitmapFragment;
import com.cyvirel.mrt_map_korea.news_rss.NewsFeeds;
import com.cyvirel.mrt_map_korea.places.PlaceSettings;
import com.cyvirel.mrt_map_korea.places.photo.PhotoLoader;
import com.cyvirel.mrt_map_korea.welcome.NavigationDrawerFragment;
import com.cyvirel.mrt_map_korea.welcome.WelcomeActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WelcomeActivityTest {
    private ActivityController<WelcomeActivity> controller;
    private WelcomeActivity activity;

    @Before
    public void setUp() throws Exception {
        PhotoLoader.serviceUrl = StubServer.start() + "/place/photo";
        NewsFeeds.feedServer = StubServer.start();
        // A fresh list, so titles fetched in an earlier test are not shown before this test's
        // first download completes.
        NewsFeeds.items = new ArrayList<>();
        BitmapFragment.mapType = 0;
        PlaceSettings.selectedPlace = -1;
    }

    /**
     * setup takes a newly built activity through create, start and resume. Calling start again
     * therefore shows what survives a restart through preferences and statics.
     */
    private void start() {
        controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        activity = controller.get();
        idle();
    }

    // Robolectric draws no frames: the window is drawn here, as on a device, to run the drawer's
    // animation.
    private void idle() {
        View window = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // Ten steps of 50 ms advance the looper clock by half a second, with a full draw after
        // each step.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            window.draw(canvas);
        }
    }

    /**
     * Polls up to 200 times, each turn sleeping 25 ms of real time and then calling idle. The real
     * sleep gives OkHttp's threads time to answer, and idle then runs the callbacks they posted to
     * the main thread. The final assertion fails if the condition never became true.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private NavigationDrawerFragment drawer() {
        // The drawer fragment's root view is the row list that rows() casts to ListView.
        return (NavigationDrawerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
    }

    private ListView rows() {
        return (ListView) drawer().getView();
    }

    private void pick(int position) {
        // Passes the row index as both position and id, with no row view.
        rows().performItemClick(null, position, position);
        idle();
    }

    private void navigate(int id) {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(id);
        idle();
    }

    private View screen() {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The navigation host's primary child fragment is the screen currently shown. Its root is
        // an ImageView on the map screen and a ListView on the news screen.
        return host.getChildFragmentManager().getPrimaryNavigationFragment().getView();
    }

    private int mapShown() {
        // Asks Robolectric's shadow which drawable resource the map's current drawable was created
        // from.
        return shadowOf(((ImageView) screen()).getDrawable()).getCreatedFromResId();
    }

    private static void setNetwork(boolean up) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes AppUtils.isNetworkAvailable answer false. Passing the
        // current info back when up leaves the network unchanged.
        shadowOf(cm).setActiveNetworkInfo(up ? cm.getActiveNetworkInfo() : null);
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void clickDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    @Test
    public void startOpensOnTheStoredMapType() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("MRT_KOREAmap_type", 2).commit();
        start();
        assertEquals("MRT Map Korea", activity.getSupportActionBar().getTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar1).getVisibility());
        assertEquals(R.drawable.map_daegu, mapShown());
        assertEquals("(1)Seoul Metropolitan Subway", rows().getItemAtPosition(0));
        assertEquals("(2)Busan Metro", rows().getItemAtPosition(1));
        assertEquals(2, rows().getCheckedItemPosition());
        assertTrue(((ViewGroup) activity.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof AdView);
        assertEquals(2457, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(AppState.requestingPermission);
    }

    @Test
    public void bottomNavigationRebuildsTheDrawerAdsAndMenu() {
        start();
        View ads = activity.findViewById(R.id.ad_view_container);
        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_setting));
        navigate(R.id.navigation_place);
        assertEquals("(1)Gyeongbokgung Palace", rows().getItemAtPosition(0));
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_setting).isVisible());
        navigate(R.id.navigation_news);
        assertEquals("(2)Busan Metro", rows().getItemAtPosition(1));
        assertEquals(View.GONE, ads.getVisibility());
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_setting).isVisible());
    }

    @Test
    public void mapTypeFromTheDrawerIsShownAndKept() {
        start();
        pick(3);
        assertEquals(R.drawable.map_daejeon, mapShown());
        BitmapFragment.mapType = 0;
        start();
        assertEquals(R.drawable.map_daejeon, mapShown());
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("MRT_KOREAmap_type", -4).commit();
        start();
        assertEquals(R.drawable.map_seoul, mapShown());
    }

    @Test
    public void placeFromTheDrawerShowsItsNameAndPhoto() throws Exception {
        start();
        navigate(R.id.navigation_place);
        assertTrue(drawer().isDrawerOpen());
        pick(3);
        assertEquals(3, PlaceSettings.selectedPlace);
        assertEquals("Haeundae Beach", ((TextView) screen().findViewById(R.id.place_name)).getText().toString());
        ImageView photo = screen().findViewById(R.id.place_photo);
        waitFor(() -> photo.getDrawable() != null);
        assertEquals(320, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void feedFromTheDrawerIsListedAndKept() throws Exception {
        start();
        navigate(R.id.navigation_news);
        waitFor(() -> ((ListView) screen()).getCount() == 3);
        pick(1);
        waitFor(() -> ((ListView) screen()).getCount() == 2);
        assertEquals("Busan Metro Line 2 gets new cars", ((ListView) screen()).getItemAtPosition(0));
        setNetwork(false);
        pick(2);
        assertEquals(activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(1, NewsFeeds.getSelectedFeed());
        assertEquals(2, ((ListView) screen()).getCount());
        start();
        navigate(R.id.navigation_news);
        assertEquals(1, rows().getCheckedItemPosition());
    }

    @Test
    public void chineseFeedTitlesInChinese() {
        // The default locale is changed before the activity is built, so its resources resolve in
        // traditional Chinese.
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        start();
        navigate(R.id.navigation_news);
        assertEquals("(1)首爾地鐵", rows().getItemAtPosition(0));
    }

    @Test
    public void backTogglesTheDrawerOnEachScreen() {
        start();
        for (int id : new int[]{R.id.navigation_bitmap, R.id.navigation_place, R.id.navigation_news}) {
            navigate(id);
            boolean open = drawer().isDrawerOpen();
            activity.onBackPressed();
            idle();
            assertEquals(!open, drawer().isDrawerOpen());
            activity.onBackPressed();
            idle();
            assertEquals(open, drawer().isDrawerOpen());
        }
    }

    @Test
    public void exitAsksFirstThenEndsTheProcess() {
        start();
        shadowOf(activity).clickMenuItem(R.id.action_exit);
        clickDialogButton(AlertDialog.BUTTON_NEUTRAL);
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(R.id.action_exit);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void aboutShowsADialog() {
        start();
        shadowOf(activity).clickMenuItem(R.id.menu_about);
        assertEquals(activity.getString(R.string.about_message), dialogMessage());
    }

    @Test
    public void moreAppsOpensTheStoreOrSaysOffline() {
        start();
        shadowOf(activity).clickMenuItem(R.id.menu_moreapp);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.more_apps_url), intent.getDataString());
        setNetwork(false);
        shadowOf(activity).clickMenuItem(R.id.menu_moreapp);
        assertEquals(activity.getString(R.string.no_internet_connection), dialogMessage());
    }

    @Test
    public void locationAnswerRecreatesOrWarns() {
        start();
        String[] location = {android.Manifest.permission.ACCESS_FINE_LOCATION};
        activity.onRequestPermissionsResult(2457, location, new int[]{-1});
        idle();
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Error! Permission was denied! app need using gps.", snackbar.getText().toString());
        activity.onRequestPermissionsResult(2457, location, new int[]{0});
        idle();
        assertNotSame(activity, controller.get());
    }

    @Test
    public void photoLoaderAsksForMaxWidthAlone() throws Exception {
        // The latch counts both callbacks, which arrive on other threads, and await caps the wait
        // at 10 seconds.
        CountDownLatch loaded = new CountDownLatch(2);
        // Slots 0 and 1 hold the first load's bitmap and tag, and slots 2 and 3 hold the second
        // load's.
        Object[] result = new Object[4];
        PhotoLoader loader = new PhotoLoader();
        loader.load("haeundae", 400, 0, "tag7", (bit, tag) -> {
            result[0] = bit;
            result[1] = tag;
            loaded.countDown();
        });
        // a second load before the first photo arrives keeps each photo with its own listener
        loader.load("myeongdong", 200, 0, "tag8", (bit, tag) -> {
            result[2] = bit;
            result[3] = tag;
            loaded.countDown();
        });
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        assertEquals(400, ((Bitmap) result[0]).getWidth());
        assertEquals(300, ((Bitmap) result[0]).getHeight());
        assertEquals("tag7", result[1]);
        assertEquals(200, ((Bitmap) result[2]).getWidth());
        assertEquals("tag8", result[3]);
    }
}
