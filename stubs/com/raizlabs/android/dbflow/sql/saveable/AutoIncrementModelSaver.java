// Stands in for DBFlow 4.x com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver (not
// served): inserts without the id column while the model has no id yet, and with it once it has.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class AutoIncrementModelSaver<TModel> extends ModelSaver<TModel> {

    @Override
    public synchronized long insert(TModel model, DatabaseWrapper wrapper) {
        ModelAdapter<TModel> modelAdapter = getModelAdapter();
        boolean hasAutoIncrement = modelAdapter.hasAutoIncrement(model);
        DatabaseStatement insertStatement = hasAutoIncrement
                ? modelAdapter.getCompiledStatement(wrapper)
                : modelAdapter.getInsertStatement(wrapper);
        // Unlike DBFlow, foreign keys are not saved first and no change notification follows a
        // successful insert.
        try {
            if (hasAutoIncrement) {
                modelAdapter.bindToStatement(insertStatement, model);
            } else {
                modelAdapter.bindToInsertStatement(insertStatement, model);
            }
            long id = insertStatement.executeInsert();
            if (id > INSERT_FAILED) {
                modelAdapter.updateAutoIncrement(model, id);
            }
            return id;
        } finally {
            insertStatement.close();
        }
    }
}
