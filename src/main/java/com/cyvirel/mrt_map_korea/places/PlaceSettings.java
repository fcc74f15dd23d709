package com.cyvirel.mrt_map_korea.places;

/**
 * The place chosen in the drawer, an index of R.array.places; -1 while none is chosen.
 */
public class PlaceSettings {
    public static int selectedPlace = -1;
}
