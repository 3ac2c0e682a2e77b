// Stands in for DBFlow 4.x com.raizlabs.android.dbflow.sql.language.SQLite (not served): the entry
// point of SELECT, SELECT COUNT and DELETE queries.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class SQLite {

    public static Select select(IProperty... properties) {
        return new Select(false, properties);
    }

    public static Select selectCountOf(IProperty... properties) {
        return new Select(true, properties);
    }

    public static Delete delete() {
        return new Delete();
    }
}
