/*
 * Creates and versions the app's local SQLite file database.db, which holds three tables:
 * messages, conversations and a name-value configs table. SQLiteOpenHelper calls onCreate when the
 * file does not exist and onUpgrade when the stored version is below DATABASE_VERSION. The upgrade
 * drops all three tables and reruns onCreate, so local data is lost. The public column constants
 * also build the CREATE statements, so renaming one changes the schema only for new databases
 * unless DATABASE_VERSION is raised too.
 */
package com.lanvelor.texasdatingsite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SimpleSqliteHelper extends SQLiteOpenHelper {

    public static final String TABLE_MESSAGES = "messages";
    public static final String MESSAGE_ID = "_id";
    public static final String MESSAGE_FROM_USER = "from_user";
    public static final String MESSAGE_TEXT = "text";
    public static final String MESSAGE_CONVERSATION_WITH = "conversation_with";
    public static final String MESSAGE_UNIX_TIME = "unix_time";
    public static final String MESSAGE_CONVERSATION_ID = "conversation_id";
    public static final String MESSAGE_UUID = "uuid";
    public static final String MESSAGE_IS_SEEN_BY_SERVER = "is_seen_by_server";
    public static final String MESSAGE_IS_SEEN_BY_PERSON = "is_seen_by_person";

    public static final String TABLE_CONVERSATIONS = "conversations";
    public static final String CONVERSATION_ID = "_id";
    public static final String CONVERSATION_WITH_USER = "with_user";
    public static final String CONVERSATION_UPDATED_AT = "updated_at";
    public static final String CONVERSATION_IS_SEEN = "is_seen";

    public static final String TABLE_CONFIGS = "configs";
    public static final String CONFIG_ID = "_id";
    public static final String CONFIG_NAME = "name";
    public static final String CONFIG_VALUE = "value";

    /**
     * Rows inserted without unix_time get strftime('%s','now'), which is seconds since the epoch,
     * not milliseconds. The declared type timestamp gives NUMERIC affinity, so that text is stored
     * as an integer. The two seen flags are text columns here, while conversations stores is_seen
     * as an integer defaulting to 0.
     */
    private static final String TABLE_CREATE_MESSAGES = "create table messages(" +
            MESSAGE_ID + " integer primary key autoincrement, " +
            MESSAGE_FROM_USER + " text," +
            MESSAGE_TEXT + " text not null," +
            MESSAGE_CONVERSATION_WITH + " text," +
            MESSAGE_UNIX_TIME + " timestamp default (strftime('%s', 'now'))," +
            MESSAGE_CONVERSATION_ID + " integer," +
            MESSAGE_UUID + " text," +
            MESSAGE_IS_SEEN_BY_SERVER + " text," +
            MESSAGE_IS_SEEN_BY_PERSON + " text " +
            ");";

    private static final String TABLE_CREATE_CONVERSATIONS = "create table conversations(" +
            CONVERSATION_ID + " integer primary key autoincrement, " +
            CONVERSATION_WITH_USER + " text," +
            CONVERSATION_UPDATED_AT + " integer, " +
            CONVERSATION_IS_SEEN  + " integer default 0 " +
            " );";

    /**
     * Only name is required; value may be null.
     */
    private static final String TABLE_CREATE_CONFIGS = "create table configs(" +
            CONFIG_ID + " integer primary key autoincrement, " +
            CONFIG_NAME + " text not null," +
            CONFIG_VALUE + " text " +
            " );";


    private static final String DATABASE_NAME = "database.db";
    /**
     * Raising this triggers onUpgrade on existing installs, which wipes every table. Lowering it
     * makes SQLiteOpenHelper's default onDowngrade throw, since onDowngrade is not overridden.
     */
    private static final int DATABASE_VERSION = 2;

    public SimpleSqliteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE_MESSAGES);
        database.execSQL(TABLE_CREATE_CONVERSATIONS);
        database.execSQL(TABLE_CREATE_CONFIGS);
        // The index is unique on name, so a second config row with the same name fails with a
        // constraint error unless the insert uses a conflict strategy such as replace.
        database.execSQL("CREATE UNIQUE INDEX index_config "+" on configs ("+CONFIG_NAME+");");
        // Composite index: a filter on conversation_with followed by ordering on unix_time can use
        // it, but a filter on unix_time alone cannot.
        database.execSQL("CREATE INDEX common_index_on_messages "+" on messages ("+MESSAGE_CONVERSATION_WITH+","+MESSAGE_UNIX_TIME+");");
        database.execSQL("CREATE INDEX uuid_index_on_messages "+" on messages ("+MESSAGE_UUID+");");
        database.execSQL("CREATE INDEX common_index_on_conversations "+" on conversations ("+CONVERSATION_WITH_USER+","+CONVERSATION_UPDATED_AT+");");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(SimpleSqliteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONVERSATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONFIGS);
        // Indexes are dropped with their tables, so rerunning onCreate recreates them without name
        // clashes.
        onCreate(db);
    }
}
