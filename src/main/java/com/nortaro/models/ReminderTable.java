package com.nortaro.models;

/**
 * Maps Reminder to the `PeaceReminder` table. Column names here must match the SQL strings and the
 * names read in n.
 */
public final class ReminderTable extends x3.e_2<Reminder> {
    public static final t3.b_2<Integer> idColumn =
            new t3.b_2<>(Reminder.class, "Id");

    public static final t3.b_2<Long> instanceIdColumn =
            new t3.b_2<>(Reminder.class, "instance_id");

    public static final t3.b_2<String> programNameColumn =
            new t3.b_2<>(Reminder.class, "ProgramName");

    public static final t3.b_2<String> dateTimeColumn =
            new t3.b_2<>(Reminder.class, "dateTime");

    public static final t3.b_2<Integer> reminderTypeColumn =
            new t3.b_2<>(Reminder.class, "ReminderType");

    public static final t3.b_2<String> reminderTextColumn =
            new t3.b_2<>(Reminder.class, "ReminderText");

    public static final t3.a_2[] allColumns = {idColumn, instanceIdColumn, programNameColumn, dateTimeColumn, reminderTypeColumn, reminderTextColumn};

    public ReminderTable(com.raizlabs.android.dbflow.config.b_2 holder) {
        super(holder);
    }

    @Override
    public final void a(y3.g_2 statement, Reminder model, int start) {
        statement.n(start + 1, model.instanceId);

        statement.b(start + 2, model.programName);

        statement.b(start + 3, model.dateTime);

        statement.n(start + 4, model.reminderType);

        statement.b(start + 5, model.reminderText);
    }

    @Override
    public final void s(y3.g_2 statement, Reminder model) {
        statement.n(1, model.reminderId);
        a(statement, model, 1);
    }

    @Override
    public final void b(y3.g_2 statement, Reminder model) {
        statement.n(1, model.reminderId);
        statement.n(2, model.instanceId);

        statement.b(3, model.programName);

        statement.b(4, model.dateTime);

        statement.n(5, model.reminderType);

        statement.b(6, model.reminderText);

        statement.n(7, model.reminderId);
    }

    @Override
    public final boolean f(Reminder model, y3.i_2 wrapper) {
        // Ids of 0 or less return false before the query is built.
        return model.reminderId > 0 && s3.n_2.c().a(Reminder.class).t(k(model)).i(wrapper);
    }

    @Override
    public final Number v(Reminder model) {
        return model.reminderId;
    }

    @Override
    public final s3.l_2 k(Reminder model) {
        s3.l_2 dbConditionList = s3.l_2.r();
        dbConditionList.o(idColumn.a(model.reminderId));
        return dbConditionList;
    }

    @Override
    public final void n(y3.j_2 s, Reminder model) {
        model.reminderId = s.p("Id");

        model.instanceId = s.B("instance_id");

        model.programName = s.H("ProgramName");

        model.dateTime = s.H("dateTime");

        model.reminderType = s.p("ReminderType");

        model.reminderText = s.H("ReminderText");
    }

    @Override
    public final Reminder q() {
        return new Reminder();
    }

    @Override
    public final void K(Reminder model, Number id) {
        // intValue truncates, so an id outside int range would wrap.
        model.reminderId = id.intValue();
    }

    @Override
    public final String c() {
        return "`PeaceReminder`";
    }

    @Override
    public final Class<Reminder> h() {
        return Reminder.class;
    }

    @Override
    public final w3.b_2<Reminder> t() {
        return new w3.a_2<>();
    }

    @Override
    public final String x() {
        return "INSERT INTO `PeaceReminder`(`Id`,`instance_id`,`ProgramName`,`dateTime`,`ReminderType`,`ReminderText`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public final String y() {
        // `Id` autoincrements, which is why B() leaves it out of the insert.
        return "CREATE TABLE IF NOT EXISTS `PeaceReminder`(`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `instance_id` INTEGER, `ProgramName` TEXT, `dateTime` TEXT, `ReminderType` INTEGER, `ReminderText` TEXT)";
    }

    @Override
    public final String B() {
        return "INSERT INTO `PeaceReminder`(`instance_id`,`ProgramName`,`dateTime`,`ReminderType`,`ReminderText`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final String F() {
        return "UPDATE `PeaceReminder` SET `Id`=?,`instance_id`=?,`ProgramName`=?,`dateTime`=?,`ReminderType`=?,`ReminderText`=? WHERE `Id`=?";
    }
}
