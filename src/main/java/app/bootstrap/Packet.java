/*
 * Mutable holder for one field, the packet's header.
 */
package app.bootstrap;

/**
 * A packet received from the push server.
 */
public final class Packet {
    public PacketHeader header;
}
