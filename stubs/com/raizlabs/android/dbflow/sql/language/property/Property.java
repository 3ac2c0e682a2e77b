// Stands in for DBFlow 4.x com.raizlabs.android.dbflow.sql.language.property.Property (not
// served): a table column that builds conditions on itself.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Operator;

public class Property<T> implements IProperty<Property<T>> {

    private final Class<?> table;
    private final String columnName;

    public Property(Class<?> table, String columnName) {
        this.table = table;
        this.columnName = columnName;
    }

    @Override
    public String getQuery() {
        return "`" + columnName + "`";
    }

    public Operator<T> eq(T value) {
        return Operator.op(getQuery(), "=", value);
    }
}
