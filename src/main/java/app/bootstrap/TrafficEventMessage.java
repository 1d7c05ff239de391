/*
 * Carries one traffic event of thirteen optional fields, each with a has flag: strings, ints, raw
 * byte blobs and a nested TrafficCounters message. computeSize sums only the flagged fields and
 * stores the total in cachedSize, which getSerializedSize returns from then on. writeTo emits the
 * same flagged fields in field-number order 1 to 13, and mergeFrom fills fields and flags back
 * from a reader by tag. The field numbers in all three methods must stay matched for a written
 * message to read back.
 */
package app.bootstrap;

import java.io.IOException;

import proto.ProtoWriter;

public final class TrafficEventMessage extends ProtoMessage {
    public int rcv;
    public ByteString extra;
    public ByteString payload;
    public int messageTs;
    public TrafficCounters counters;
    public String region;
    public String label;
    public String version;
    public int networkType;
    public String imsi;
    public int uid;
    public String packageName;
    public String carrier;
    /** -1 until computeSize has run, as in FlagsMessage, so getSerializedSize counts first. */
    public int cachedSize = -1;
    public boolean hasUid;
    public boolean hasPackageName;
    public boolean hasCarrier;
    public boolean hasImsi;
    public boolean hasNetworkType;
    public boolean hasLabel;
    public boolean hasVersion;
    public boolean hasRegion;
    public boolean hasCounters;
    public boolean hasMessageTs;
    public boolean hasPayload;
    public boolean hasExtra;
    public boolean hasRcv;

    @Override
    public final int computeSize() {
        // The uid term below is assigned rather than added, which gives the same result because it
        // is the first term and size starts at zero.
        int size = 0;
        if (hasUid) {
            // The uid size is counted as a tag plus an untagged int32, matching writeTo, which
            // writes tag 1 with wire type 0 and then the bare value.
            size = ProtoWriter.computeTagSize(1) + ProtoWriter.computeInt32SizeNoTag(uid);
        }
        if (hasPackageName) {
            size += ProtoWriter.computeStringSize(2, packageName);
        }
        if (hasCarrier) {
            size += ProtoWriter.computeStringSize(3, carrier);
        }
        if (hasImsi) {
            size += ProtoWriter.computeStringSize(4, imsi);
        }
        if (hasNetworkType) {
            size += ProtoWriter.computeInt32Size(5, networkType);
        }
        if (hasLabel) {
            size += ProtoWriter.computeStringSize(6, label);
        }
        if (hasVersion) {
            size += ProtoWriter.computeStringSize(7, version);
        }
        if (hasRegion) {
            size += ProtoWriter.computeStringSize(8, region);
        }
        if (hasCounters) {
            size += ProtoWriter.computeMessageSize(9, counters);
        }
        if (hasMessageTs) {
            size += ProtoWriter.computeInt32Size(10, messageTs);
        }
        if (hasPayload) {
            size += ProtoWriter.computeBytesSize(11, payload);
        }
        if (hasExtra) {
            size += ProtoWriter.computeBytesSize(12, extra);
        }
        if (hasRcv) {
            size += ProtoWriter.computeInt32Size(13, rcv);
        }
        // Stored so getSerializedSize can skip recounting; later edits are not reflected until
        // computeSize runs again.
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
            // Tags encode the field number times eight plus the wire type: for example 74 is field
            // 9 with wire type 2 (9 × 8 + 2), a length-delimited nested message, and 104 is field
            // 13 as a varint (13 × 8).
            int tag = reader.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    uid = reader.readRawVarint32();
                    hasUid = true;
                    break;
                case 18:
                    packageName = reader.readString();
                    hasPackageName = true;
                    break;
                case 26:
                    carrier = reader.readString();
                    hasCarrier = true;
                    break;
                case 34:
                    imsi = reader.readString();
                    hasImsi = true;
                    break;
                case 40:
                    networkType = reader.readRawVarint32();
                    hasNetworkType = true;
                    break;
                case 50:
                    label = reader.readString();
                    hasLabel = true;
                    break;
                case 58:
                    version = reader.readString();
                    hasVersion = true;
                    break;
                case 66:
                    region = reader.readString();
                    hasRegion = true;
                    break;
                case 74:
                    // A fresh TrafficCounters is parsed and replaces any earlier one, so a
                    // repeated field 9 keeps only its last occurrence instead of merging.
                    TrafficCounters message = new TrafficCounters();
                    reader.readMessage(message);
                    counters = message;
                    hasCounters = true;
                    break;
                case 80:
                    messageTs = reader.readRawVarint32();
                    hasMessageTs = true;
                    break;
                case 90:
                    // Fields 11 and 12 are kept as ByteString, so their bytes are stored as they
                    // arrive without any text decoding.
                    payload = reader.readBytes();
                    hasPayload = true;
                    break;
                case 98:
                    extra = reader.readBytes();
                    hasExtra = true;
                    break;
                case 104:
                    rcv = reader.readRawVarint32();
                    hasRcv = true;
                    break;
                default:
                    // An unknown tag is skipped and the loop reads on; when skipField returns
                    // false, parsing ends and returns the partly filled message.
                    if (reader.skipField(tag)) {
                        break;
                    } else {
                        return this;
                    }
            }
        }
    }

    @Override
    public final void writeTo(ProtoWriter writer) throws IOException {
        if (hasUid) {
            // Field 1 is written as a raw tag with wire type 0 followed by the untagged int32, the
            // same two parts that computeSize counts.
            writer.writeTag(1, 0);
            writer.writeInt32NoTag(uid);
        }
        if (hasPackageName) {
            writer.writeString(2, packageName);
        }
        if (hasCarrier) {
            writer.writeString(3, carrier);
        }
        if (hasImsi) {
            writer.writeString(4, imsi);
        }
        if (hasNetworkType) {
            writer.writeInt32(5, networkType);
        }
        if (hasLabel) {
            writer.writeString(6, label);
        }
        if (hasVersion) {
            writer.writeString(7, version);
        }
        if (hasRegion) {
            writer.writeString(8, region);
        }
        if (hasCounters) {
            // The nested counters message is written under field 9, and computeSize counts it
            // under the same number.
            writer.writeMessage(9, counters);
        }
        if (hasMessageTs) {
            writer.writeInt32(10, messageTs);
        }
        if (hasPayload) {
            writer.writeBytes(11, payload);
        }
        if (hasExtra) {
            writer.writeBytes(12, extra);
        }
        if (hasRcv) {
            writer.writeInt32(13, rcv);
        }
    }
}
