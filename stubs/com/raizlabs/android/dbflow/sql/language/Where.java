// Stands in for DBFlow 4.x com.raizlabs.android.dbflow.sql.language.Where (not served): a query
// with its WHERE conditions, joined with AND.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * Unlike DBFlow's Where, this stub has no groupBy, having, orderBy, limit or offset, so only a
 * WHERE clause can follow FROM.
 */
public class Where<TModel> extends BaseModelQueriable<TModel> {

    private final From<TModel> from;
    private final OperatorGroup operatorGroup = OperatorGroup.nonGroupingClause();

    Where(From<TModel> from) {
        super(from.getTable());
        this.from = from;
    }

    public Where<TModel> and(SQLOperator condition) {
        operatorGroup.and(condition);
        return this;
    }

    @Override
    String getQuery(String selection, List<Object> args) {
        String query = from.getQuery(selection, args);
        if (operatorGroup.size() == 0) {
            return query;
        }
        StringBuilder queryBuilder = new StringBuilder(query).append(" WHERE ");
        operatorGroup.appendConditionToQuery(queryBuilder, args);
        return queryBuilder.toString();
    }

    @Override
    String getSelection() {
        return from.getSelection();
    }
}
