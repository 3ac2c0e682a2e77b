/*
 * Settings screen: it themes itself from the selected station, sets up a titled toolbar with an up
 * button, and places SettingsFragment in the settings container. The fragment is added with
 * replace, so each onCreate swaps in a fresh fragment instead of stacking another one.
 */
package com.nortaro;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nortaro.utils.ReminderUtils;
import com.nortaro.utils.TitleBuilder;

import ui.fragments.SettingsFragment;

public class SettingsActivity extends androidx.appcompat.app.AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be applied before setContentView, because its colours are resolved from
        // the theme for the title.
        ReminderUtils.applyTheme(this, App.getSelectedStation().theme);
        setContentView(2131492899);
        ButterKnife.bind(this);

        // This is the same toolbar view that ButterKnife bound to mToolbar, so both references
        // point to one view.
        Toolbar toolbarTop = findViewById(R.id.toolbar);
        setSupportActionBar(toolbarTop);
        getSupportActionBar().setTitle(TitleBuilder.build(this, "Settings"
                ,ReminderUtils.resolveThemeColor(2130969254, this), getString(2131755047)));
        mToolbar.setTitleTextColor(ReminderUtils.resolveThemeColor(2130969254, this));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Uses the framework fragment manager, so SettingsFragment is expected to be a framework
        // fragment.
        getFragmentManager().beginTransaction()
                .replace(R.id.settingsContainer, new SettingsFragment())
                .commit();
    }
}
