/*
 * One-method callback that receives a packet through handlePing.
 */
package app.bootstrap;

/**
 * Hears the packets that arrive on a push channel.
 */
public interface ChannelListener {
    void handlePing(Packet respPkt);
}
