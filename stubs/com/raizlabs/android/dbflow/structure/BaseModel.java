// Stands in for DBFlow 4.x com.raizlabs.android.dbflow.structure.BaseModel (not served): a model
// that saves itself through its table's ModelAdapter.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

public class BaseModel {

    private transient ModelAdapter modelAdapter;

    @SuppressWarnings("unchecked")
    public boolean save() {
        return getModelAdapter().save(this);
    }

    public ModelAdapter getModelAdapter() {
        if (modelAdapter == null) {
            modelAdapter = FlowManager.getModelAdapter(getClass());
        }
        return modelAdapter;
    }
}
