/*
 * Static shared state. ArrayList is not thread-safe, so every read and write of records must hold
 * lock. helper stays null until it is assigned.
 */
package app.bootstrap;

import java.util.ArrayList;
import java.util.List;

import storage.DatabaseHelper;

/**
 * Traffic records waiting for TrafficFlushTask, guarded by lock, and the helper of traffic.db.
 */
public final class TrafficBuffer {
    public static final Object lock = new Object();
    public static final List<TrafficRecord> records = new ArrayList<>();
    public static DatabaseHelper helper;
}
