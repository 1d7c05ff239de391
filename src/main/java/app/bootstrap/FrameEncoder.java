/*
 * Holds one NativeBridgeHolder, fixed at construction, for code that needs the bridge.
 */
package app.bootstrap;

import app.bridge2.NativeBridgeHolder;

/** Carries the bridge for the video processor. */
public final class FrameEncoder {
    public final NativeBridgeHolder bridge;

    public FrameEncoder(NativeBridgeHolder bridge) {
        this.bridge = bridge;
    }
}
