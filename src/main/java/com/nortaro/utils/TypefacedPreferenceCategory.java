/*
 * PreferenceCategory whose header title is restyled on each bind: bold, in the font named by
 * R.string.arial and colored R.color.darkgrey. The Context from each constructor is kept for these
 * lookups. No summary view is styled.
 */
package com.nortaro.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.nortaro.R;

public class TypefacedPreferenceCategory extends PreferenceCategory {

	Context context;

	public TypefacedPreferenceCategory(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
	}

	public TypefacedPreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
	}

	public TypefacedPreferenceCategory(Context context) {
		super(context);

		this.context = context;
	}

	@Override
	protected void onBindView(View view) {
		// The parent binds the title first, so the color and font set below override its defaults.
		super.onBindView(view);

		TextView titleView = (TextView) view.findViewById(android.R.id.title);
		titleView.setTextColor(context.getResources().getColor(R.color.darkgrey));
		titleView.setTypeface(TypefaceCache.loadTypeface(context.getAssets(),
				context.getString(R.string.arial)), Typeface.BOLD);
	}
}
