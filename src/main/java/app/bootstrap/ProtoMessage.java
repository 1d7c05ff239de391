/*
 * The contract each message type fills: it reads itself from a ProtoReader through mergeFrom,
 * writes itself to a ProtoWriter through writeTo, and can report its encoded size before writing.
 */
package app.bootstrap;

import java.io.IOException;

import proto.ProtoWriter;

/**
 * A protobuf message that counts, writes and parses its own fields.
 */
public abstract class ProtoMessage {
    public abstract int computeSize();

    public abstract int getSerializedSize();

    public abstract ProtoMessage mergeFrom(ProtoReader reader);

    public abstract void writeTo(ProtoWriter writer) throws IOException;
}
