// Stands in for DBFlow 4.x com.raizlabs.android.dbflow.sql.language.OperatorGroup (not served):
// conditions joined with AND.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

public class OperatorGroup implements SQLOperator {

    public static OperatorGroup clause() {
        return new OperatorGroup(true);
    }

    static OperatorGroup nonGroupingClause() {
        return new OperatorGroup(false);
    }

    private final List<SQLOperator> conditions = new ArrayList<>();
    private final boolean useParenthesis;

    OperatorGroup(boolean useParenthesis) {
        this.useParenthesis = useParenthesis;
    }

    /**
     * Joins only with AND; the real OperatorGroup also has or().
     */
    public OperatorGroup and(SQLOperator sqlOperator) {
        conditions.add(sqlOperator);
        return this;
    }

    public int size() {
        return conditions.size();
    }

    @Override
    public void appendConditionToQuery(StringBuilder queryBuilder, List<Object> args) {
        boolean parenthesis = useParenthesis && conditions.size() > 1;
        if (parenthesis) {
            queryBuilder.append('(');
        }
        for (int i = 0; i < conditions.size(); i++) {
            if (i > 0) {
                queryBuilder.append(" AND ");
            }
            conditions.get(i).appendConditionToQuery(queryBuilder, args);
        }
        if (parenthesis) {
            queryBuilder.append(')');
        }
    }
}
