package com.cyvirel.mrt_map_korea.places;

import android.app.Activity;

import com.cyvirel.mrt_map_korea.bmp.MapTypeAdapter;

import java.util.ArrayList;

/**
 * The drawer's rows on the place screen.
 */
public class PlacesAdapter extends MapTypeAdapter {
    public PlacesAdapter(Activity act, ArrayList<String> items, int type, int feedType) {
        super(act, items);
    }
}
