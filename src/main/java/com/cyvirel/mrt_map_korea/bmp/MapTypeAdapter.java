/*
 * Binds drawer row strings with the platform's one-line item layout and paints the row at the
 * selected position light blue. Every other row is painted transparent. NewsAdapter and
 * PlacesAdapter build on it through their constructors.
 */
package com.cyvirel.mrt_map_korea.bmp;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The drawer's rows; the selected row shows on a coloured background.
 */
public class MapTypeAdapter extends ArrayAdapter<String> {
    /**
     * -1 matches no position, so no row is tinted until setSelectedItem is called.
     */
    private int selectedItem = -1;

    public MapTypeAdapter(Activity act, ArrayList<String> items) {
        super(act, android.R.layout.simple_list_item_1, items);
    }

    public void setSelectedItem(int position) {
        selectedItem = position;
        // Makes the list rebind its visible rows, so the old row loses its tint and the new row
        // gains it.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The colour is set on every bind, not only for the selected row, because a recycled
        // convertView would otherwise keep the tint of the row it last showed.
        view.setBackgroundColor(position == selectedItem ? Color.rgb(187, 222, 251) : Color.TRANSPARENT);
        return view;
    }
}
