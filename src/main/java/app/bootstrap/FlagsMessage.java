/*
 * Holds four optional fields, a boolean and three strings, each paired with a has flag that
 * decides whether the field is counted, written or was read. computeSize, writeTo and mergeFrom
 * handle the fields in the same order as field numbers 1 to 4. getSerializedSize reuses the size
 * stored by the last computeSize.
 */
package app.bootstrap;

import java.io.IOException;

import proto.ProtoWriter;

public final class FlagsMessage extends ProtoMessage {
    public boolean hasFlag;
    public boolean hasName;
    public boolean hasValue;
    public boolean hasDetail;
    public boolean flag = false;
    public String name = "";
    public String value = "";
    public String detail = "";
    /**
     * Stays -1 until computeSize runs, and nothing resets it when fields change later.
     */
    public int cachedSize = -1;

    @Override
    public final int computeSize() {
        // tag size plus one byte for the bool value
        int size = this.hasFlag ? ProtoWriter.computeTagSize(1) + 1 : 0;
        if (this.hasName) {
            size += ProtoWriter.computeStringSize(2, this.name);
        }
        if (this.hasValue) {
            size += ProtoWriter.computeStringSize(3, this.value);
        }
        if (this.hasDetail) {
            size += ProtoWriter.computeStringSize(4, this.detail);
        }
        this.cachedSize = size;
        return size;
    }

    /**
     * Returns the stored size without recounting, so a caller that edits fields after the first
     * count must run computeSize again.
     */
    @Override
    public final int getSerializedSize() {
        if (this.cachedSize < 0) {
            computeSize();
        }
        return this.cachedSize;
    }

    @Override
    public final ProtoMessage mergeFrom(ProtoReader protoReader) {
        while (true) {
            // Each tag is the field number times eight plus the wire type: 8 is field 1 as a
            // varint, and 18, 26 and 34 are fields 2 to 4 as length-delimited strings; 0 marks the
            // end of input.
            int tag = protoReader.readTag();
            if (tag == 0) {
                return this;
            }
            if (tag == 8) {
                // Any nonzero varint reads as true, and a repeated field overwrites the earlier
                // value.
                this.flag = protoReader.readRawVarint32() != 0;
                this.hasFlag = true;
            } else if (tag == 18) {
                this.name = protoReader.readString();
                this.hasName = true;
            } else if (tag == 26) {
                this.value = protoReader.readString();
                this.hasValue = true;
            } else if (tag == 34) {
                this.detail = protoReader.readString();
                this.hasDetail = true;
            } else if (!protoReader.skipField(tag)) {
                // Unknown tags are skipped; when skipField returns false, parsing stops and keeps
                // the fields read so far.
                return this;
            }
        }
    }

    @Override
    public final void writeTo(ProtoWriter protoWriter) throws IOException {
        if (this.hasFlag) {
            protoWriter.writeTag(1, 0);
            protoWriter.writeRawByte(this.flag ? 1 : 0);
        }
        if (this.hasName) {
            protoWriter.writeString(2, this.name);
        }
        if (this.hasValue) {
            protoWriter.writeString(3, this.value);
        }
        if (this.hasDetail) {
            protoWriter.writeString(4, this.detail);
        }
    }
}
