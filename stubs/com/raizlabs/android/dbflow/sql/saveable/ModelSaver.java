// Stands in for DBFlow 4.x com.raizlabs.android.dbflow.sql.saveable.ModelSaver (not served): saves
// a model by updating its row when it exists and inserting it otherwise.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class ModelSaver<TModel> {

    public static final int INSERT_FAILED = -1;

    private ModelAdapter<TModel> modelAdapter;

    public void setModelAdapter(ModelAdapter<TModel> modelAdapter) {
        this.modelAdapter = modelAdapter;
    }

    public ModelAdapter<TModel> getModelAdapter() {
        return modelAdapter;
    }

    public synchronized boolean save(TModel model) {
        return save(model, getWritableDatabase());
    }

    public synchronized boolean save(TModel model, DatabaseWrapper wrapper) {
        boolean exists = modelAdapter.exists(model, wrapper);
        if (exists) {
            exists = update(model, wrapper);
        }
        if (!exists) {
            exists = insert(model, wrapper) > INSERT_FAILED;
        }
        // Unlike DBFlow, which notifies model-change listeners after a successful save, this
        // returns without any notification.
        return exists;
    }

    public synchronized boolean update(TModel model, DatabaseWrapper wrapper) {
        DatabaseStatement updateStatement = modelAdapter.getUpdateStatement(wrapper);
        try {
            modelAdapter.bindToUpdateStatement(updateStatement, model);
            // No update notification is sent either, unlike DBFlow.
            return updateStatement.executeUpdateDelete() != 0;
        } finally {
            updateStatement.close();
        }
    }

    public synchronized long insert(TModel model, DatabaseWrapper wrapper) {
        DatabaseStatement insertStatement = modelAdapter.getInsertStatement(wrapper);
        try {
            modelAdapter.bindToInsertStatement(insertStatement, model);
            long id = insertStatement.executeInsert();
            // Nor is an insert notification sent, unlike DBFlow.
            if (id > INSERT_FAILED) {
                modelAdapter.updateAutoIncrement(model, id);
            }
            return id;
        } finally {
            insertStatement.close();
        }
    }

    protected DatabaseWrapper getWritableDatabase() {
        return FlowManager.getWritableDatabaseForTable(modelAdapter.getModelClass());
    }
}
