// Stands in for DBFlow 4.x com.raizlabs.android.dbflow.sql.language.Operator (not served): a
// column compared with a value, the value bound as a parameter.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public class Operator<T> implements SQLOperator {

    public static <T> Operator<T> op(String columnName, String operation, T value) {
        return new Operator<>(columnName, operation, value);
    }

    private final String columnName;
    private final String operation;
    private final T value;

    Operator(String columnName, String operation, T value) {
        this.columnName = columnName;
        this.operation = operation;
        this.value = value;
    }

    @Override
    public void appendConditionToQuery(StringBuilder queryBuilder, List<Object> args) {
        queryBuilder.append(columnName);
        if (value == null && "=".equals(operation)) {
            // = NULL matches nothing in SQL.
            queryBuilder.append(" IS NULL");
        } else {
            // DBFlow writes the escaped value into the SQL text; here it becomes a bound
            // parameter.
            queryBuilder.append(operation).append('?');
            args.add(value);
        }
    }
}
