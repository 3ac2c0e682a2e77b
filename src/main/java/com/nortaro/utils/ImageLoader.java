/*
 * Loads an image from a URL into an ImageView with Glide, showing the given drawable both while
 * loading and when loading fails.
 */
package com.nortaro.utils;

import android.content.Context;
import android.widget.ImageView;

public class ImageLoader {
    public static void loadImage(Context context, String url, ImageView imageView, int placeHolder) {
        // Returns without starting a request when the URL, the view or the context is null.
        if(url == null || imageView == null || context == null) return;

        com.bumptech.glide.Glide.with(context)
                .load(url)
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .placeholder(placeHolder)
                        .error(placeHolder))
                .into(imageView);
    }
}
