/*
 * Pulls tags and values out of one byte array with a single cursor, pos, and an end, limit.
 * readMessage narrows limit to a nested message's length, hands the reader to that message's
 * mergeFrom, then restores the outer limit, so nesting works by saving and restoring limits. Every
 * length is checked against limit before bytes are touched.
 */
package app.bootstrap;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads the protobuf wire format from a byte array. Malformed input throws IllegalStateException.
 */
public final class ProtoReader {
    private final byte[] buffer;
    private int pos;
    // The end of the input, or of the nested message being read.
    private int limit;

    public ProtoReader(byte[] buffer) {
        this.buffer = buffer;
        this.limit = buffer.length;
    }

    /**
     * Returns 0 at the end of the input or of the nested message.
     */
    public int readTag() {
        // 0 is safe as an end marker because any real tag has a field number of at least 1, which
        // is checked below.
        if (pos == limit) {
            return 0;
        }
        int tag = readRawVarint32();
        // The field number is the tag shifted right by three. For example, tag 8 is field 1 with
        // wire type 0, while tags 0 to 7 would name field 0 and are rejected.
        if ((tag >>> 3) == 0) {
            throw new IllegalStateException("invalid tag " + tag);
        }
        return tag;
    }

    public int readRawVarint32() {
        // A negative int32 is written as ten bytes; its low 32 bits are the value.
        long result = 0;
        // Ten 7-bit groups cover 64 bits, and a byte with its high bit clear (non-negative as a
        // Java byte) ends the varint. For example, the bytes 0xAC 0x02 give 0x2C | (2 << 7) = 44 +
        // 256 = 300.
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = readRawByte();
            result |= (long) (b & 0x7f) << shift;
            if (b >= 0) {
                return (int) result;
            }
        }
        // An eleventh continuation byte means the input is not a valid varint.
        throw new IllegalStateException("malformed varint");
    }

    public String readString() {
        int size = readLength();
        // The bytes are decoded as UTF-8; readLength has already checked that size fits before
        // limit.
        String value = new String(buffer, pos, size, StandardCharsets.UTF_8);
        pos += size;
        return value;
    }

    public ByteString readBytes() {
        int size = readLength();
        // copyOfRange makes a separate array, so the ByteString does not share the input buffer.
        ByteString value = new ByteString(Arrays.copyOfRange(buffer, pos, pos + size));
        pos += size;
        return value;
    }

    public void readMessage(ProtoMessage message) {
        int size = readLength();
        int oldLimit = limit;
        // The nested message sees only its own bytes, because readTag returns 0 once pos reaches
        // this narrowed limit.
        limit = pos + size;
        message.mergeFrom(this);
        // mergeFrom can also return early on an end-group tag, leaving bytes unread; that case is
        // reported as an error here.
        if (pos != limit) {
            throw new IllegalStateException("nested message ended early");
        }
        limit = oldLimit;
    }

    /**
     * Skips the field whose tag was just read. Returns false for an end-group tag.
     */
    public boolean skipField(int tag) {
        // The low three bits of the tag are the wire type: 0 is a varint, 1 is fixed 64-bit, 2 is
        // length-delimited, 3 starts a group, 4 ends a group and 5 is fixed 32-bit.
        switch (tag & 7) {
            case 0:
                // Reading the value as varint32 still consumes every byte of a long varint.
                readRawVarint32();
                return true;
            case 1:
                skip(8);
                return true;
            case 2:
                skip(readLength());
                return true;
            case 3:
                // A group's fields are skipped up to its own end-group tag.
                int inner;
                do {
                    inner = readTag();
                } while (inner != 0 && skipField(inner));
                // The matching end-group tag is the start tag plus one, meaning the same field
                // number with wire type 4; for example, start 11 needs end 12. Running out of
                // input gives 0, which fails here.
                if (inner != tag + 1) {
                    throw new IllegalStateException("unmatched group " + tag);
                }
                return true;
            case 4:
                return false;
            case 5:
                skip(4);
                return true;
            default:
                throw new IllegalStateException("invalid wire type in tag " + tag);
        }
    }

    private byte readRawByte() {
        if (pos == limit) {
            throw new IllegalStateException("truncated message");
        }
        return buffer[pos++];
    }

    private int readLength() {
        int size = readRawVarint32();
        // A negative size comes from a varint whose low 32 bits exceed the int range. Both that
        // and a size running past limit are rejected.
        if (size < 0 || size > limit - pos) {
            throw new IllegalStateException("truncated message");
        }
        return size;
    }

    private void skip(int size) {
        // size is either a fixed 4 or 8, or a length that readLength has already checked.
        if (size > limit - pos) {
            throw new IllegalStateException("truncated message");
        }
        pos += size;
    }
}
