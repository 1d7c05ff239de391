/*
 * Plain mutable row fields, with no checks on their values.
 */
package app.bootstrap;

/**
 * One row of the traffic table.
 */
public final class TrafficRecord {
    public String packageName;
    public long messageTs;
    public int networkType;
    public long bytes;
    public int rcv;
    public String imsi;
}
