// Stands in for DBFlow 4.x com.raizlabs.android.dbflow.structure.database.DatabaseWrapper (not
// served): the database operations the queries and model savers use.
package com.raizlabs.android.dbflow.structure.database;

public interface DatabaseWrapper {

    void execSQL(String query);

    DatabaseStatement compileStatement(String rawQuery);

    FlowCursor rawQuery(String query, String[] selectionArgs);
}
