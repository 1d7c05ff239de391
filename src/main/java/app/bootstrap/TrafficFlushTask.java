/*
 * Runs one of two background jobs chosen by kind: 0 runs the payload as a Work, and any other
 * value treats the payload as a Context and moves every buffered TrafficRecord into the traffic
 * table. The buffer is drained under TrafficBuffer.lock, and the database is written under
 * DatabaseHelper.lock. The shared helper is created on first use and kept in TrafficBuffer.helper.
 */
package app.bootstrap;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;
import storage.DatabaseHelper;
import tasks.Work;

public final class TrafficFlushTask extends BackgroundTask {
    public final int kind;
    public final Object payload;

    public TrafficFlushTask(int kind, Object payload) {
        super();
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void execute() {
        switch (kind) {
            case 0:
                ((Work) payload).run();
                return;
            default:
                List<TrafficRecord> batch;
                // The copy and the clear happen under one lock, so the batch is handed over whole,
                // and the lock is released before any database work so other threads can keep
                // adding records.
                synchronized (TrafficBuffer.lock) {
                    List<TrafficRecord> buffer = TrafficBuffer.records;
                    batch = new ArrayList<>(buffer);
                    buffer.clear();
                }

                Context context = (Context) payload;
                try {
                    synchronized (DatabaseHelper.lock) {
                        DatabaseHelper dbHelper = TrafficBuffer.helper;
                        if (dbHelper == null) {
                            dbHelper = new DatabaseHelper(context, "traffic.db", null, 1);
                            TrafficBuffer.helper = dbHelper;
                        }
                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        // All inserts of a batch commit together; if one throws, endTransaction
                        // runs without setTransactionSuccessful and the whole batch is rolled
                        // back.
                        db.beginTransaction();
                        try {
                            for (TrafficRecord record : batch) {
                                ContentValues values = new ContentValues();
                                values.put("package_name", record.packageName);
                                values.put("message_ts", record.messageTs);
                                values.put("network_type", record.networkType);
                                values.put("bytes", record.bytes);
                                values.put("rcv", record.rcv);
                                values.put("imsi", record.imsi);
                                db.insert("traffic", null, values);
                            }
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }
                } catch (Throwable e) {
                    // The error is logged and not rethrown, and the drained batch is not put back
                    // into the buffer.
                    Logger.logError(e);
                }
                return;
        }
    }
}
