/*
 * EditTextPreference whose row is restyled on each bind. The title is bold, in the font named by
 * R.string.arial, colored with the theme's normalTextColor. The summary uses the same font at
 * normal weight in R.color.darkgrey. Each constructor keeps its Context for these lookups.
 */
package com.nortaro.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.nortaro.R;

public class TypefacedEditTextPreference extends EditTextPreference {

    Context context;

    public TypefacedEditTextPreference(Context context, AttributeSet attrs,
                                       int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }

    public TypefacedEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public TypefacedEditTextPreference(Context context) {
        super(context);

        this.context = context;
    }

    @Override
    protected void onBindView(View view) {
        // The parent binds the title and summary text first, and the styling below is applied on
        // top of it.
        super.onBindView(view);
        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        // The title color comes from normalTextColor, where the other preference classes here use
        // titleTextColor.
        titleView.setTextColor(ReminderUtils. resolveThemeColor(R.attr.normalTextColor, context));
        titleView.setTypeface(
                TypefaceCache.loadTypeface(context.getAssets(), context.getString(R.string.arial)), Typeface.BOLD);

        // Relies on the row layout holding a view with the framework summary id.
        TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        summaryView.setTextColor(context.getResources().getColor(R.color.darkgrey));
        summaryView.setTypeface(
                TypefaceCache.loadTypeface(context.getAssets(), context.getString(R.string.arial)));
    }
}
