/*
 * Returns a SpannableString, so the font and the color travel with the text into whatever view
 * receives it.
 */
package com.nortaro.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Builds toolbar titles in the given asset font and color.
 */
public class TitleBuilder {

    /**
     * Applies the font asset and the color across the whole title.
     */
    public static CharSequence build(Context context, String title, int color, String fontName) {

        SpannableString styledTitle = new SpannableString(title);
        // Both spans cover 0 to the full length with exclusive ends; an empty title gets spans of
        // zero length.
        styledTitle.setSpan(new TypefaceSpan(context, fontName), 0, styledTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledTitle.setSpan(new ForegroundColorSpan(color), 0, styledTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styledTitle;
    }
}
