/*
 * Plain mutable fields, with no checks on either value.
 */
package app.bootstrap;

/**
 * The channel a packet came on and the command it carries, such as "PING".
 */
public final class PacketHeader {
    public int channelId;
    public String command;
}
