/*
 * String ArrayAdapter that restyles the TextViews built by ArrayAdapter. Drop-down rows get the
 * font named by R.string.arial. The closed view gets the font named by R.string.arialNarrow and
 * the theme's titleTextColor, resolved through ReminderUtils.resolveThemeColor. Typefaces come
 * from TypefaceCache, so repeated binds reuse one instance per font.
 */
package com.nortaro.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nortaro.R;

import java.util.List;

public class TypefaceArrayAdapter extends ArrayAdapter<String> {
    /**
     * Kept from the constructor for the color lookup in getView.
     */
    Context context;

    public TypefaceArrayAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);

        this.context = context;
    }

    public TypefaceArrayAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);

        this.context = context;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v = super.getDropDownView(position, convertView, parent);
        // The cast requires the row layout's root view to be a TextView.
        TextView tv = (TextView) v;
        tv.setTypeface(TypefaceCache.loadTypeface(getContext().getAssets(), getContext().getString(R.string.arial)));
        return tv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        TextView tv = (TextView) v;
        // Font and color are set on every call, so recycled views passed in as convertView are
        // styled again as well.
        tv.setTypeface(TypefaceCache.loadTypeface(getContext().getAssets(), getContext().getString(R.string.arialNarrow)));
        tv.setTextColor(ReminderUtils.resolveThemeColor(R.attr.titleTextColor, context));
        return tv;
    }
}
