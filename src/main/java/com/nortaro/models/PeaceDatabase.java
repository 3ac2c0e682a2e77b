/*
 * DBFlow reads the name and version from the two overrides. The constructor registers the only
 * model adapter, so any new table needs its adapter added there.
 */
package com.nortaro.models;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

/**
 * The app's database: its name, its version and its one table, PeaceReminder (ReminderTable).
 * FlowManager.init finds it by name, as DBFlow finds its generated database holder.
 */
public final class PeaceDatabase extends DatabaseDefinition {
    public static final String NAME = "PeaceDatabase";

    public static final int VERSION = 1;

    public PeaceDatabase() {
        addModelAdapter(new ReminderTable(this));
    }

    @Override
    public final String getDatabaseName() {
        return NAME;
    }

    @Override
    public final int getDatabaseVersion() {
        return VERSION;
    }
}
