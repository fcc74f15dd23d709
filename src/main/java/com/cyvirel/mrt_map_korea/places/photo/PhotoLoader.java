/*
 * Builds a place-photo URL from a photo reference and optional size limits, downloads it with an
 * asynchronous OkHttp call and hands the decoded bitmap to a caller-supplied listener along with
 * the caller's tag. load wraps the URL, listener and tag in a PhotoRequest and runs it on a new
 * AsyncTask, whose background step only starts the HTTP call and then returns. The caller gets the
 * result only through the listener; a failed call, a body that does not decode or a cancelled task
 * produces no callback.
 */
package com.cyvirel.mrt_map_korea.places.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches place photos over OkHttp. Each load hands its own request to its task.
 */
public class PhotoLoader{
    private OkHttpClient http_client=null;
    private LoadTask loadTask;
    private PhotoRequest request;
    // The place-photo service; tests and the start command point it at the stand-in in stubs/.
    public static String serviceUrl = "https://maps.googleapis.com/maps/api/place/photo";
    public PhotoLoader() {
        if(http_client==null)http_client=new OkHttpClient();
    }

    private class LoadTask extends AsyncTask<PhotoRequest, Void, WeakReference<Bitmap>> {
        @Override
        protected WeakReference<Bitmap> doInBackground(PhotoRequest... params) {
            final PhotoRequest request = params[0];
            if(request==null)
            {
                Log.e("MRT_KOREA", "br==null");
                return null;
            }
            if(isCancelled())
            {
                Log.e("MRT_KOREA", "isCancelled");
                return null;
            }

            // One-element array so the anonymous callback below can store into it; a plain local
            // would have to be effectively final.
            final WeakReference<Bitmap>[] bitmap = new WeakReference[] {null};

            String url = request.getUrl().trim();if(url==null||url.trim().isEmpty())
            {
                Log.e("MRT_KOREA", "str_url == null");
                return null;
            }

            final Request httpRequest = new Request.Builder().url(url).build();

            // enqueue returns at once, so the response is handled later on an OkHttp worker
            // thread, and the listener is called there rather than on the UI thread.
            http_client.newCall(httpRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    call.cancel();
                    Log.e("MRT_KOREA", String.valueOf(e.getMessage()));
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    InputStream is =response.body().byteStream();
                    final Bitmap decoded = BitmapFactory.decodeStream(is);
                    bitmap[0] = new WeakReference(decoded);
                    is.close();

                    if(decoded!=null)
                    {
                        // drop the result when the task was cancelled meanwhile
                        if (isCancelled())
                        {
                            // Clearing and nulling the reference here is what makes the listener
                            // check below skip the callback for a cancelled task.
                            if(bitmap[0]!=null)bitmap[0].clear();
                            bitmap[0]=null;
                        }
                        {
                            if (request.getListener() != null){
                                if(bitmap[0]!=null) request.getListener().onPhotoLoaded(decoded, (request.getTag()));
                            }
                        }
                    }
                }
            });
            // The task ends before the download does, so onPostExecute gets null here.
            return null;
        }
        @Override
        protected void onPostExecute(WeakReference<Bitmap> result) {
            super.onPostExecute(result);
        }
    }

    private void startLoad(String ref, int wx, int wy, String tag, OnPhotoLoadedListener l) {
        // A size limit is appended only when it is positive: wx=400, wy=0 adds only
        // "&maxwidth=400", and both zero leave the size out entirely.
        String str_url= serviceUrl + "?photoreference=" + ref+"&sensor=true&key=YOUR_API_KEY";
        if (wx > 0) str_url += "&maxwidth=" + String.valueOf(wx);
        if (wy > 0) str_url += "&maxheight=" + String.valueOf(wy);

        request=new PhotoRequest(l, str_url, tag);
        // Each call replaces both fields, but an earlier task keeps running with its own request.
        loadTask = new LoadTask();loadTask.execute(request);
    }
    public void load(String ref, int wx, int wy, String tag, OnPhotoLoadedListener l)
    {
        startLoad(ref, wx, wy, tag, l);
    }

    public interface OnPhotoLoadedListener
    {
        void onPhotoLoaded(Bitmap bit, String tag);
    }
}
