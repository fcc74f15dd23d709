/*
 * Shows the name and photo of the place at PlaceSettings.selectedPlace, looking both up by that
 * index in R.array.places and R.array.place_photos. Each display clears the photo and asks
 * PhotoLoader for a picture at the screen's pixel width, tagged with the place index. The reply is
 * posted to the view's thread and applied only if that index is still the selected place. A drawer
 * pick stores the new index and displays again.
 */
package com.cyvirel.mrt_map_korea.places;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvirel.mrt_map_korea.R;
import com.cyvirel.mrt_map_korea.places.photo.PhotoLoader;
import com.cyvirel.mrt_map_korea.welcome.WelcomeActivity;

/**
 * The place screen: the name and photo of the place chosen in the drawer.
 */
public class PlaceFragment extends Fragment implements WelcomeActivity.NavigationListener {
    private final PhotoLoader photoLoader = new PhotoLoader();
    private TextView nameView;
    private ImageView photoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_place, container, false);
        nameView = view.findViewById(R.id.place_name);
        photoView = view.findViewById(R.id.place_photo);
        showPlace();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((WelcomeActivity) requireActivity()).setNavigationListener(this);
    }

    @Override
    public void onNavigationAction(int actionId, int selectedIndex) {
        PlaceSettings.selectedPlace = selectedIndex;
        showPlace();
    }

    private void showPlace() {
        int place = PlaceSettings.selectedPlace;
        // -1 means no place has been chosen yet, so the screen stays blank instead of indexing the
        // arrays with -1.
        if (place < 0) return;
        nameView.setText(getResources().getStringArray(R.array.places)[place]);
        // Cleared first so the previous place's photo does not stay under the new name while the
        // download runs.
        photoView.setImageDrawable(null);
        String ref = getResources().getStringArray(R.array.place_photos)[place];
        // The tag is the index as text, for example "3" after the fourth row is picked. The
        // callback compares it with the current selection to drop late photos.
        photoLoader.load(ref, getResources().getDisplayMetrics().widthPixels, 0, String.valueOf(place),
                (bit, tag) -> photoView.post(() -> {
                    // a photo of a place chosen before this one is dropped
                    if (tag.equals(String.valueOf(PlaceSettings.selectedPlace))) photoView.setImageBitmap(bit);
                }));
    }
}
