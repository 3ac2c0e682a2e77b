/*
 * Process-wide cache of Typefaces created from asset files and keyed by asset path, so each font
 * file is read only once.
 */
package com.nortaro.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache {
    private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();

    public static Typeface loadTypeface(AssetManager assets, String fontName) {
        // The check and the insert happen under one lock, so concurrent callers asking for the
        // same name get the same instance.
        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey(fontName)) {
                Typeface typeface = Typeface.createFromAsset(assets, fontName);
                typefaceCache.put(fontName, typeface);
            }

            return typefaceCache.get(fontName);
        }
    }
}
