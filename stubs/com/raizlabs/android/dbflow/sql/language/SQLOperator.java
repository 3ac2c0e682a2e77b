// Stands in for DBFlow 4.x com.raizlabs.android.dbflow.sql.language.SQLOperator (not served): a
// condition of a WHERE clause. Its values go into the query as parameters.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * DBFlow's method takes no args list.
 */
public interface SQLOperator {

    /**
     * Appends the condition with a ? for each value and adds the values to args in order.
     */
    void appendConditionToQuery(StringBuilder queryBuilder, List<Object> args);
}
