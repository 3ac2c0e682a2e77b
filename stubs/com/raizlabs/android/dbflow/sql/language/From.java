// Stands in for DBFlow 4.x com.raizlabs.android.dbflow.sql.language.From (not served): a query on
// one table, which where() narrows.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.List;

/**
 * Unlike DBFlow's From, this stub has no as() or join(), so its query never carries an alias or
 * joins.
 */
public class From<TModel> extends BaseModelQueriable<TModel> {

    private final String queryBase;

    From(String queryBase, Class<TModel> table) {
        super(table);
        this.queryBase = queryBase;
    }

    public Where<TModel> where(SQLOperator... conditions) {
        Where<TModel> where = new Where<>(this);
        for (SQLOperator condition : conditions) {
            where.and(condition);
        }
        return where;
    }

    @Override
    String getQuery(String selection, List<Object> args) {
        return selection + " FROM " + FlowManager.getTableName(getTable());
    }

    @Override
    String getSelection() {
        return queryBase;
    }
}
