/*
 * Serializes protocol buffer fields onto an OutputStream, with static size methods mirroring each
 * write so a message can report its length before writing. Every tag and length goes through
 * writeRawVarint64, seven bits per byte, low group first. Delimited fields (strings, bytes, nested
 * messages) write the tag, then the length, then the payload. The writer keeps no state besides
 * the stream, so calls simply append in the order made.
 */
package proto;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import app.bootstrap.ByteString;
import app.bootstrap.ProtoMessage;

/**
 * Writes the protobuf wire format to a stream. Each compute*Size gives the bytes the matching
 * write puts out.
 */
public final class ProtoWriter {
    private final OutputStream out;

    public ProtoWriter(OutputStream out) {
        this.out = out;
    }

    public static int computeTagSize(int field) {
        // The field number sits above three wire-type bits, which are zero here and add no length;
        // for example field 16 gives 128, which takes two bytes.
        return computeRawVarint32Size(field << 3);
    }

    public static int computeInt32SizeNoTag(int value) {
        // A negative value is sign-extended to 64 bits, which takes ten bytes.
        return value >= 0 ? computeRawVarint32Size(value) : 10;
    }

    public static int computeInt32Size(int field, int value) {
        return computeTagSize(field) + computeInt32SizeNoTag(value);
    }

    public static int computeStringSize(int field, String value) {
        // Counts UTF-8 bytes, not chars: a char such as é is one char but two bytes.
        return computeDelimitedSize(field, value.getBytes(StandardCharsets.UTF_8).length);
    }

    public static int computeBytesSize(int field, ByteString value) {
        return computeDelimitedSize(field, value.bytes.length);
    }

    public static int computeMessageSize(int field, ProtoMessage value) {
        return computeDelimitedSize(field, value.computeSize());
    }

    public void writeTag(int field, int wireType) throws IOException {
        // Masking to an unsigned 32-bit value keeps a tag with bit 31 set from being sign-extended
        // into ten bytes.
        writeRawVarint64((field << 3 | wireType) & 0xffffffffL);
    }

    public void writeInt32NoTag(int value) throws IOException {
        // Widening sign-extends a negative value, so it takes ten bytes.
        writeRawVarint64(value);
    }

    public void writeInt32(int field, int value) throws IOException {
        writeTag(field, 0);
        writeInt32NoTag(value);
    }

    public void writeString(int field, String value) throws IOException {
        writeDelimited(field, value.getBytes(StandardCharsets.UTF_8));
    }

    public void writeBytes(int field, ByteString value) throws IOException {
        writeDelimited(field, value.bytes);
    }

    public void writeMessage(int field, ProtoMessage value) throws IOException {
        writeTag(field, 2);
        // The length prefix comes from getSerializedSize and must equal what writeTo emits, or a
        // reader loses its place in the stream.
        writeRawVarint64(value.getSerializedSize());
        value.writeTo(this);
    }

    public void writeRawByte(int value) throws IOException {
        out.write(value);
    }

    private void writeDelimited(int field, byte[] bytes) throws IOException {
        writeTag(field, 2);
        writeRawVarint64(bytes.length);
        out.write(bytes);
    }

    private void writeRawVarint64(long value) throws IOException {
        // Each byte carries the low seven bits, with 0x80 flagging that more follow; for example
        // 300 is written as 0xAC then 0x02.
        while ((value & ~0x7fL) != 0) {
            out.write((int) (value & 0x7f) | 0x80);
            // The unsigned shift fills with zeros, so a negative value ends after ten bytes.
            value >>>= 7;
        }
        out.write((int) value);
    }

    private static int computeDelimitedSize(int field, int size) {
        // Tag, then length prefix, then payload bytes, in the same order writeDelimited writes
        // them.
        return computeTagSize(field) + computeRawVarint32Size(size) + size;
    }

    private static int computeRawVarint32Size(int value) {
        int size = 1;
        // Counts seven-bit groups with an unsigned shift: 127 gives 1, 128 gives 2, and any value
        // with bit 31 set gives 5.
        while ((value >>>= 7) != 0) {
            size++;
        }
        return size;
    }
}
