// Stands in for DBFlow 4.x com.raizlabs.android.dbflow.structure.database.FlowCursor (not served):
// a Cursor that reads columns by name, with a default for a missing column or a null value.
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.CursorWrapper;

public class FlowCursor extends CursorWrapper {

    public static FlowCursor from(Cursor cursor) {
        if (cursor instanceof FlowCursor) {
            return (FlowCursor) cursor;
        }
        return new FlowCursor(cursor);
    }

    private FlowCursor(Cursor cursor) {
        super(cursor);
    }

    public int getIntOrDefault(String columnName) {
        int index = getColumnIndex(columnName);
        if (index != -1 && !isNull(index)) {
            return getInt(index);
        }
        return 0;
    }

    public long getLongOrDefault(String columnName) {
        int index = getColumnIndex(columnName);
        if (index != -1 && !isNull(index)) {
            return getLong(index);
        }
        return 0;
    }

    public String getStringOrDefault(String columnName) {
        int index = getColumnIndex(columnName);
        if (index != -1 && !isNull(index)) {
            return getString(index);
        }
        return null;
    }
}
