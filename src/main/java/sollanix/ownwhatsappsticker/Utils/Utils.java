/*
 * Holds three helpers: string preferences, the app's single form POST to its server, and round
 * image loading. setPref and getPref use the same private preferences file, named after the
 * package, so a value written by one is read by the other. MyAsyncTask reads GlobalFun.mode and
 * GlobalFun.id inside doInBackground, not when it is built, so callers must set both before the
 * task runs. The task hands its string reply to the AsyncResponse on the main thread.
 * displayRoundImageFromUrl does its work on a bare thread and posts the finished bitmap back
 * through a main-looper Handler.
 */
package sollanix.ownwhatsappsticker.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Utils {

    public static void setPref(Context context, String key, String value) {
        // apply writes to disk in the background but updates the in-memory map at once, so a
        // getPref straight after already sees the new value.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * def comes back whenever key has never been set.
     */
    public static String getPref(Context context, String key, String def) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(key, def);
    }

    public interface AsyncResponse {
        void processFinish(String output);
    }

    /**
     * POSTs GlobalFun.mode and GlobalFun.id as the form fields "mode" and "id" to GlobalFun.server
     * and hands the reply's body to processFinish on the main thread, "" on any failure.
     */
    public static class MyAsyncTask extends AsyncTask<String, Void, String> {
        private final AsyncResponse delegate;

        public MyAsyncTask(AsyncResponse delegate) {
            this.delegate = delegate;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Both values are URL-encoded so that characters such as & or = inside id stay in
                // one field; for example, id "a&b" goes out as id=a%26b.
                byte[] form = ("mode=" + URLEncoder.encode(GlobalFun.mode, "UTF-8")
                        + "&id=" + URLEncoder.encode(GlobalFun.id, "UTF-8")).getBytes("UTF-8");
                HttpURLConnection connection = (HttpURLConnection) new URL(GlobalFun.server).openConnection();
                // When either timeout is reached the call throws, and the task ends in the catch
                // with "".
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(20000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form);
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // For status codes of 400 and above, getInputStream throws, so such replies also
                // end as "".
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                } finally {
                    // disconnect sits in finally so the connection is released even when reading
                    // fails part way.
                    connection.disconnect();
                }
                return body.toString("UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                // An empty string is the only failure signal, so callers cannot tell a failure
                // from an empty body.
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, so the delegate may touch views.
            delegate.processFinish(result);
        }
    }

    /**
     * Loads the image at url off the main thread, crops it to a circle and sets it on view on the
     * main thread. A failed load leaves the view as it is.
     */
    public static void displayRoundImageFromUrl(Context context, final String url, final ImageView view) {
        // The Handler is bound to the main looper because setImageBitmap must run on the UI
        // thread, not on the loader thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    Bitmap image = BitmapFactory.decodeStream(in);
                    // decodeStream gives null for data it cannot decode, and the view is then left
                    // unchanged.
                    if (image == null) {
                        return;
                    }
                    // For a 300x200 image, side is 200 and the crop starts at (50, 0), which gives
                    // the centred 200x200 square.
                    int side = Math.min(image.getWidth(), image.getHeight());
                    Bitmap square = Bitmap.createBitmap(image, (image.getWidth() - side) / 2, (image.getHeight() - side) / 2, side, side);
                    // ARGB_8888 keeps alpha, so the corners outside the circle stay transparent.
                    final Bitmap round = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                    // Centre and radius are both side/2, so the circle touches all four edges of
                    // the square.
                    new Canvas(round).drawCircle(side / 2f, side / 2f, side / 2f, paint);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(round);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
