/*
 * Adapts Reminder objects to rows of the PeaceReminder SQLite table for DBFlow. The Property
 * constants name the columns, the bind methods copy fields into prepared statements, and
 * loadFromCursor copies a row back. Inserts leave Id out so SQLite assigns it, and
 * updateAutoIncrement writes the assigned id into reminderId. exists and getPrimaryConditionClause
 * both key on reminderId, so a reminder whose reminderId is still 0 counts as unsaved.
 */
package com.nortaro.models;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * Maps Reminder to the `PeaceReminder` table. Column names here must match the SQL strings and the
 * names read in loadFromCursor.
 */
public final class ReminderTable extends ModelAdapter<Reminder> {
    public static final Property<Integer> idColumn =
            new Property<>(Reminder.class, "Id");

    public static final Property<Long> instanceIdColumn =
            new Property<>(Reminder.class, "instance_id");

    public static final Property<String> programNameColumn =
            new Property<>(Reminder.class, "ProgramName");

    public static final Property<String> dateTimeColumn =
            new Property<>(Reminder.class, "dateTime");

    public static final Property<Integer> reminderTypeColumn =
            new Property<>(Reminder.class, "ReminderType");

    public static final Property<String> reminderTextColumn =
            new Property<>(Reminder.class, "ReminderText");

    /**
     * Lists the columns in table order with Id first, matching the creation query.
     */
    public static final IProperty[] allColumns = {idColumn, instanceIdColumn, programNameColumn, dateTimeColumn, reminderTypeColumn, reminderTextColumn};

    public ReminderTable(DatabaseDefinition holder) {
        super(holder);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, Reminder model, int start) {
        // start offsets every index. With start 0, the five values fill placeholders 1 to 5 of
        // getInsertStatementQuery, which has no Id.
        statement.bindLong(start + 1, model.instanceId);

        statement.bindStringOrNull(start + 2, model.programName);

        statement.bindStringOrNull(start + 3, model.dateTime);

        statement.bindLong(start + 4, model.reminderType);

        statement.bindStringOrNull(start + 5, model.reminderText);
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, Reminder model) {
        statement.bindLong(1, model.reminderId);
        // Id takes placeholder 1, and passing start 1 shifts the rest to 2 through 6, the
        // six-placeholder layout of getCompiledStatementQuery.
        bindToInsertStatement(statement, model, 1);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, Reminder model) {
        // Placeholders 1 to 6 are the SET values with Id included, and 7 is the WHERE Id, so both
        // carry reminderId.
        statement.bindLong(1, model.reminderId);
        statement.bindLong(2, model.instanceId);

        statement.bindStringOrNull(3, model.programName);

        statement.bindStringOrNull(4, model.dateTime);

        statement.bindLong(5, model.reminderType);

        statement.bindStringOrNull(6, model.reminderText);

        statement.bindLong(7, model.reminderId);
    }

    @Override
    public final boolean exists(Reminder model, DatabaseWrapper wrapper) {
        // Because && short-circuits, no count query runs for an unsaved reminder; otherwise a
        // count on the Id clause decides.
        return model.reminderId > 0 && SQLite.selectCountOf().from(Reminder.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final Number getAutoIncrementingId(Reminder model) {
        return model.reminderId;
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(Reminder model) {
        OperatorGroup dbConditionList = OperatorGroup.clause();
        dbConditionList.and(idColumn.eq(model.reminderId));
        return dbConditionList;
    }

    @Override
    public final void loadFromCursor(FlowCursor s, Reminder model) {
        // Each OrDefault read falls back to a default instead of throwing when the column is
        // missing or null, so missing values load as 0 or null.
        model.reminderId = s.getIntOrDefault("Id");

        model.instanceId = s.getLongOrDefault("instance_id");

        model.programName = s.getStringOrDefault("ProgramName");

        model.dateTime = s.getStringOrDefault("dateTime");

        model.reminderType = s.getIntOrDefault("ReminderType");

        model.reminderText = s.getStringOrDefault("ReminderText");
    }

    @Override
    public final Reminder newInstance() {
        return new Reminder();
    }

    @Override
    public final void updateAutoIncrement(Reminder model, Number id) {
        // intValue keeps the id within the int range of reminderId.
        model.reminderId = id.intValue();
    }

    @Override
    public final String getTableName() {
        return "`PeaceReminder`";
    }

    @Override
    public final Class<Reminder> getModelClass() {
        return Reminder.class;
    }

    @Override
    public final ModelSaver<Reminder> createSingleModelSaver() {
        return new AutoIncrementModelSaver<>();
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Unlike the insert query, this one lists Id and has six placeholders, the layout
        // bindToStatement fills.
        return "INSERT INTO `PeaceReminder`(`Id`,`instance_id`,`ProgramName`,`dateTime`,`ReminderType`,`ReminderText`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // `Id` autoincrements, which is why getInsertStatementQuery() leaves it out of the insert.
        return "CREATE TABLE IF NOT EXISTS `PeaceReminder`(`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `instance_id` INTEGER, `ProgramName` TEXT, `dateTime` TEXT, `ReminderType` INTEGER, `ReminderText` TEXT)";
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `PeaceReminder`(`instance_id`,`ProgramName`,`dateTime`,`ReminderType`,`ReminderText`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // Setting Id to its own value leaves the key unchanged while the WHERE clause finds the
        // row by that same id.
        return "UPDATE `PeaceReminder` SET `Id`=?,`instance_id`=?,`ProgramName`=?,`dateTime`=?,`ReminderType`=?,`ReminderText`=? WHERE `Id`=?";
    }
}
