package com.nortaro.utils;

import android.content.Context;
import android.widget.ImageView;

public class ImageLoader {
    public static void loadImage(Context context, String url, ImageView imageView, int placeHolder) {
        // Any null argument returns without loading anything or touching the view.
        if(url == null || imageView == null || context == null) return;

        Q0.c_2.u(context)
                .p(url)
                .c(new n1.e_2()
                        .b0(placeHolder)
                        .l(placeHolder))
                .m(imageView);
    }
}
