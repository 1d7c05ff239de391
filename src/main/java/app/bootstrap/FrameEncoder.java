package app.bootstrap;

import app.bridge2.NativeBridgeHolder;

import okio.ByteString;

/** Encodes socket text frames; an instance carries the bridge for the video processor. */
public final class FrameEncoder {
    public final NativeBridgeHolder bridge;

    public FrameEncoder(NativeBridgeHolder bridge) {
        this.bridge = bridge;
    }

    /** The UTF-8 payload of a text frame. */
    public static ByteString encode(String text) {
        return ByteString.encodeUtf8(text);
    }
}
