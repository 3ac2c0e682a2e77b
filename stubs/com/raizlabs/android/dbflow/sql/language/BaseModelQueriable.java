// Stands in for DBFlow 4.x com.raizlabs.android.dbflow.sql.language.BaseModelQueriable (not
// served): runs a From or Where query on SQLite, values bound as parameters, and loads the rows
// through the table's ModelAdapter.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseModelQueriable<TModel> {

    private final Class<TModel> table;

    BaseModelQueriable(Class<TModel> table) {
        this.table = table;
    }

    public Class<TModel> getTable() {
        return table;
    }

    /**
     * The query that starts with selection (a SELECT or DELETE part); its values are added to args.
     */
    abstract String getQuery(String selection, List<Object> args);

    abstract String getSelection();

    public long count() {
        return count(FlowManager.getWritableDatabaseForTable(table));
    }

    /**
     * The number of rows the query matches.
     */
    public long count(DatabaseWrapper wrapper) {
        List<Object> args = new ArrayList<>();
        DatabaseStatement statement = wrapper.compileStatement(getQuery("SELECT COUNT(*)", args));
        try {
            bindArgs(statement, args);
            return statement.simpleQueryForLong();
        } finally {
            statement.close();
        }
    }

    public boolean hasData(DatabaseWrapper wrapper) {
        return count(wrapper) > 0;
    }

    /**
     * Runs a DELETE query, the only kind the app executes.
     */
    public void execute() {
        DatabaseWrapper wrapper = FlowManager.getWritableDatabaseForTable(table);
        List<Object> args = new ArrayList<>();
        DatabaseStatement statement = wrapper.compileStatement(getQuery(getSelection(), args));
        try {
            bindArgs(statement, args);
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    public TModel querySingle() {
        List<TModel> models = query(" LIMIT 1");
        return models.isEmpty() ? null : models.get(0);
    }

    public List<TModel> queryList() {
        return query("");
    }

    private List<TModel> query(String limit) {
        DatabaseWrapper wrapper = FlowManager.getWritableDatabaseForTable(table);
        ModelAdapter<TModel> modelAdapter = FlowManager.getModelAdapter(table);
        List<Object> args = new ArrayList<>();
        String query = getQuery(getSelection(), args) + limit;
        List<TModel> models = new ArrayList<>();
        FlowCursor cursor = wrapper.rawQuery(query, toStrings(args));
        try {
            while (cursor.moveToNext()) {
                // Each row becomes a new model. The library's loaders can hand back cached
                // instances for tables that have model caching turned on.
                TModel model = modelAdapter.newInstance();
                modelAdapter.loadFromCursor(cursor, model);
                models.add(model);
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    /**
     * The library writes values into the SQL text as quoted literals. This stub binds them
     * instead, choosing the bind call by the value's Java type.
     */
    private static void bindArgs(DatabaseStatement statement, List<Object> args) {
        for (int i = 0; i < args.size(); i++) {
            Object value = args.get(i);
            int index = i + 1;
            if (value == null) {
                statement.bindNull(index);
            } else if (value instanceof Double || value instanceof Float) {
                statement.bindDouble(index, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                statement.bindLong(index, ((Number) value).longValue());
            } else if (value instanceof Boolean) {
                statement.bindLong(index, (Boolean) value ? 1 : 0);
            } else {
                statement.bindString(index, value.toString());
            }
        }
    }

    /**
     * Cursor queries take their parameters as strings; column affinity compares them as numbers.
     */
    private static String[] toStrings(List<Object> args) {
        String[] strings = new String[args.size()];
        for (int i = 0; i < args.size(); i++) {
            Object value = args.get(i);
            if (value instanceof Boolean) {
                strings[i] = (Boolean) value ? "1" : "0";
            } else {
                strings[i] = String.valueOf(value);
            }
        }
        return strings;
    }
}
