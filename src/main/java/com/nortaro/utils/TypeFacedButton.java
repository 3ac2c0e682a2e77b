/*
 * Button that, outside the layout editor preview, reads a font asset name from the first attribute
 * of ResourceIds.altAttrIds and applies it in bold through the shared TypefaceCache.
 */
package com.nortaro.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.remote.ResourceIds;

public class TypeFacedButton extends androidx.appcompat.widget.AppCompatButton {

    public TypeFacedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        if (isInEditMode()) {
            return;
        }

        TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.altAttrIds);

        String fontName = array.getString(0);

        // The TypedArray is recycled once the name is read; with no font attribute the default
        // typeface stays.
        array.recycle();
        if (fontName != null) {
            Typeface typeface = TypefaceCache.loadTypeface(context.getAssets(), fontName);
            setTypeface(typeface, Typeface.BOLD);
        }
    }
    
}
