// Stands in for DBFlow 4.x com.raizlabs.android.dbflow.sql.language.Delete (not served): the
// DELETE part of a query.
package com.raizlabs.android.dbflow.sql.language;

public class Delete {

    public <TModel> From<TModel> from(Class<TModel> table) {
        return new From<>("DELETE", table);
    }
}
