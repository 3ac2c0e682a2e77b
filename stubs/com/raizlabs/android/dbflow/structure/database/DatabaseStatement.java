// Stands in for DBFlow 4.x com.raizlabs.android.dbflow.structure.database.DatabaseStatement (not
// served): a compiled statement whose values are bound as parameters.
package com.raizlabs.android.dbflow.structure.database;

public interface DatabaseStatement {

    long executeUpdateDelete();

    void close();

    long simpleQueryForLong();

    long executeInsert();

    void bindString(int index, String s);

    void bindStringOrNull(int index, String s);

    void bindNull(int index);

    void bindLong(int index, long aLong);

    void bindDouble(int index, double aDouble);
}
