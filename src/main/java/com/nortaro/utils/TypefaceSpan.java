package com.nortaro.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class TypefaceSpan extends MetricAffectingSpan {
    /** Cache of previously loaded typefaces. */
    private static androidx.collection.LruCache<String, Typeface> cache = new androidx.collection.LruCache<>(12);

    private Typeface typeface;

    /**
     * Load the {@link Typeface} to apply to the spanned text.
     */
    public TypefaceSpan(Context context, String typefaceName) {
        typeface = cache.get(typefaceName);
        if (typeface == null) {
            typeface = TypefaceCache.loadTypeface(context.getAssets(), typefaceName);

            // Cache the loaded Typeface
            cache.put(typefaceName, typeface);
        }
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
