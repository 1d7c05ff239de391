package bytes;

/** The socket's message encoding; text frames are UTF-8 (FrameEncoder.encode). */
public final class MessageEncoder {
    public static final MessageEncoder DEFAULT = new MessageEncoder();
}
