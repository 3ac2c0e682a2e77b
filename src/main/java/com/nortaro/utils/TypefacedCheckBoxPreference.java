/*
 * CheckBoxPreference whose row is restyled each time it is bound. The title is bold, in the font
 * named by R.string.arial, colored with the theme's titleTextColor. The summary uses the same font
 * at normal weight in R.color.darkgrey. The Context passed to each constructor is kept for these
 * lookups.
 */
package com.nortaro.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.nortaro.R;

public class TypefacedCheckBoxPreference extends CheckBoxPreference {

    Context context;

    public TypefacedCheckBoxPreference(Context context, AttributeSet attrs,
                                       int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }

    public TypefacedCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public TypefacedCheckBoxPreference(Context context) {
        super(context);

        this.context = context;
    }

    @Override
    protected void onBindView(View view) {
        // super.onBindView fills in the title and summary first, so the styling below overrides
        // what it set.
        super.onBindView(view);
        // Relies on the row layout holding views with the framework ids title and summary.
        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        titleView.setTextColor(ReminderUtils. resolveThemeColor(R.attr.titleTextColor, context));
        titleView.setTypeface(
                TypefaceCache.loadTypeface(context.getAssets(), context.getString(R.string.arial)), Typeface.BOLD);

        TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        // The summary color is fixed, not taken from the theme, unlike the title.
        summaryView.setTextColor(context.getResources().getColor(R.color.darkgrey));
        summaryView.setTypeface(
                TypefaceCache.loadTypeface(context.getAssets(), context.getString(R.string.arial)));
    }
}
