/*
 * A hand-written protobuf message with two optional int32 fields. The has-flags record presence,
 * so a field set to zero is still written. The size is computed on demand and cached for later
 * calls.
 */
package app.bootstrap;

import java.io.IOException;

import proto.ProtoWriter;

/**
 * The bytes (field 1) and packets (field 2) counted for a traffic event, each with a has-flag.
 */
public final class TrafficCounters extends ProtoMessage {
    public boolean hasBytes;
    public boolean hasPackets;
    public int bytes;
    public int packets;
    /**
     * -1 means the size has not been computed yet. Changing a field later does not reset it, so
     * computeSize must run again after any change.
     */
    public int cachedSize = -1;

    @Override
    public final int computeSize() {
        int size = hasBytes ? ProtoWriter.computeInt32Size(1, bytes) : 0;
        if (hasPackets) {
            size += ProtoWriter.computeInt32Size(2, packets);
        }
        cachedSize = size;
        return size;
    }

    @Override
    public final int getSerializedSize() {
        if (cachedSize < 0) {
            computeSize();
        }
        return cachedSize;
    }

    @Override
    public final ProtoMessage mergeFrom(ProtoReader reader) {
        while (true) {
            int tag = reader.readTag();
            if (tag == 0) {
                return this;
            } else if (tag == 8) {
                bytes = reader.readRawVarint32();
                hasBytes = true;
            } else if (tag == 16) {
                packets = reader.readRawVarint32();
                hasPackets = true;
            } else if (!reader.skipField(tag)) {
                return this;
            }
        }
    }

    @Override
    public final void writeTo(ProtoWriter writer) throws IOException {
        if (hasBytes) {
            writer.writeInt32(1, bytes);
        }
        if (hasPackets) {
            writer.writeInt32(2, packets);
        }
    }
}
