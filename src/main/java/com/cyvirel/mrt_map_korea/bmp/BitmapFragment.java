package com.cyvirel.mrt_map_korea.bmp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.cyvirel.mrt_map_korea.AppUtils;
import com.cyvirel.mrt_map_korea.R;
import com.cyvirel.mrt_map_korea.welcome.WelcomeActivity;

/**
 * The map screen: shows the map of mapType; a map type picked in the drawer is shown and kept.
 */
public class BitmapFragment extends Fragment implements WelcomeActivity.NavigationListener {
    public static int mapType = 0;
    // in the order of R.array.maptype_mrt
    private static final int[] MAPS = {R.drawable.map_seoul, R.drawable.map_busan, R.drawable.map_daegu,
            R.drawable.map_daejeon, R.drawable.map_gwangju};
    private ImageView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = (ImageView) inflater.inflate(R.layout.fragment_bitmap, container, false);
        return mapView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // here, not in onCreateView: the activity reads the stored map type after its layout
        mapView.setImageResource(MAPS[mapType]);
        ((WelcomeActivity) requireActivity()).setNavigationListener(this);
    }

    @Override
    public void onNavigationAction(int actionId, int selectedIndex) {
        mapType = selectedIndex;
        AppUtils.setIntPref(requireContext(), "MRT_KOREAmap_type", mapType);
        mapView.setImageResource(MAPS[mapType]);
    }
}
