/*
 * Text view that applies a font asset loaded through the shared TypefaceCache. The font name comes
 * either from a constructor argument or from the first attribute of ResourceIds.altAttrIds.
 * Neither constructor loads a font in the layout editor preview.
 */
package com.nortaro.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.remote.ResourceIds;

public class TypeFacedTextView extends AppCompatTextView {

	/**
	 * Constructor for views built in code: it takes the asset font name directly, and a null name
	 * leaves the default typeface.
	 */
	public TypeFacedTextView(Context context, String fontName) {
		super(context);
        if (isInEditMode()) {
            return;
        }

        if (fontName != null) {
            Typeface typeface = TypefaceCache.loadTypeface(context.getAssets(), fontName);
            setTypeface(typeface);
        }
	}

	public TypeFacedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

        if (isInEditMode()) {
            return;
        }

		// Reads the font name from XML; the TypedArray is recycled right after, and a missing
		// attribute keeps the default typeface.
		TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.altAttrIds);

		String fontName = array.getString(0);

		array.recycle();
		if (fontName != null) {
			Typeface typeface = TypefaceCache.loadTypeface(context.getAssets(), fontName);
			setTypeface(typeface);
		}
	}
}
