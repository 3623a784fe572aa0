package com.welbezo.rest;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads images from the network for the coupon screens.
 */
public class DrawableManager {

    /**
     * Downloads the image on a new thread and sets it on the view on the main thread. When the
     * download fails the view is left as it is.
     */
    public void fetchDrawableOnThread(final String urlString, final ImageView imageView) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Drawable drawable = fetchDrawable(urlString);
                if (drawable != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageDrawable(drawable);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Returns null when the url cannot be read or is not an image.
     */
    private Drawable fetchDrawable(String urlString) {
        try {
            InputStream inputStream = new URL(urlString).openStream();
            try {
                return Drawable.createFromStream(inputStream, "src");
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            Log.e("DrawableManager", "Could not load image " + urlString, e);
            return null;
        }
    }
}
