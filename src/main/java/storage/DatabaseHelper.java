/*
 * Supplies a SQLiteOpenHelper whose onCreate builds the traffic table the first time the database
 * file is created. A shared static monitor lets writers serialize their access across every helper
 * instance.
 */
package storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens a traffic database, creating its traffic table. Users hold lock while they write.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Static, so all instances and callers share the same monitor.
     */
    public static final Object lock = new Object();

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps _id rising, so rows read ORDER BY _id come back in insert order.
        db.execSQL("CREATE TABLE traffic (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT,"
                + " message_ts INTEGER, network_type INTEGER, bytes INTEGER, rcv INTEGER, imsi TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
