// Stands in for DBFlow 4.x com.raizlabs.android.dbflow.config.FlowManager (not served): keeps the
// application context and the database definition, and hands out model adapters and databases.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public final class FlowManager {

    /**
     * DBFlow finds its generated database holder by class name. With no annotation processor, the
     * project's own database definition is found the same way.
     */
    static final String DATABASE_DEFINITION_CLASSNAME = "com.nortaro.models.PeaceDatabase";

    private static Context context;

    /**
     * Holds one database, where DBFlow maps each table to the database that holds it.
     */
    private static DatabaseDefinition databaseDefinition;

    private FlowManager() {
    }

    public static synchronized void init(Context context) {
        FlowManager.context = context.getApplicationContext();
        DatabaseDefinition previous = databaseDefinition;
        try {
            databaseDefinition = (DatabaseDefinition) Class.forName(DATABASE_DEFINITION_CLASSNAME).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load the database definition " + DATABASE_DEFINITION_CLASSNAME, e);
        }
        if (previous != null) {
            previous.close();
        }
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("FlowManager.init has not run yet");
        }
        return context;
    }

    public static DatabaseDefinition getDatabaseForTable(Class<?> table) {
        if (databaseDefinition == null || databaseDefinition.getModelAdapterForTable(table) == null) {
            // Throws IllegalStateException here; DBFlow throws its InvalidDBConfiguration when a
            // table belongs to no database.
            throw new IllegalStateException("no table for " + table.getName() + " in the database definition (or FlowManager.init has not run)");
        }
        return databaseDefinition;
    }

    public static <T> ModelAdapter<T> getModelAdapter(Class<T> modelClass) {
        return getDatabaseForTable(modelClass).getModelAdapterForTable(modelClass);
    }

    public static String getTableName(Class<?> table) {
        return getModelAdapter(table).getTableName();
    }

    public static DatabaseWrapper getWritableDatabaseForTable(Class<?> table) {
        return getDatabaseForTable(table).getWritableDatabase();
    }
}
