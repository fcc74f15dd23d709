/*
 * Holds the listener, full photo URL and caller tag for one photo load; PhotoLoader creates one
 * for each load, and its background task reads it.
 */
package com.cyvirel.mrt_map_korea.places.photo;

public class PhotoRequest {
    String url=null;
    String tag=null;
    PhotoLoader.OnPhotoLoadedListener listener=null;
    public PhotoRequest(PhotoLoader.OnPhotoLoadedListener l, String str_url, String str_tag)
    {
        listener=l;
        url=str_url;tag=str_tag;
    }
    public PhotoLoader.OnPhotoLoadedListener getListener()
    {
        return listener;
    }
    public String getTag() {
        return tag;
    }
    public String getUrl() {
        return url;
    }
}
