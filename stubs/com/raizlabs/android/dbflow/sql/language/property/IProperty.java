// Stands in for DBFlow 4.x com.raizlabs.android.dbflow.sql.language.property.IProperty (not
// served): a column that can be selected.
package com.raizlabs.android.dbflow.sql.language.property;

public interface IProperty<P extends IProperty> {

    /**
     * The quoted column name as it goes into a query.
     */
    String getQuery();
}
