/*
 * Serializes an EventPacket into one byte array: scheme and value as NUL-terminated strings, then
 * duration and id as 8-byte big-endian longs, then the raw data bytes. The buffer and its stream
 * belong to the instance and are reused by every encode call.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PacketEncoder {
    public final ByteArrayOutputStream bytes = new ByteArrayOutputStream(512);
    public final DataOutputStream out = new DataOutputStream(bytes);

    public static void writeNullTerminated(DataOutputStream out, String s) throws IOException {
        // DataOutputStream.writeBytes keeps only the low byte of each char, so non-Latin-1 text
        // loses its upper bits.
        out.writeBytes(s);
        out.writeByte(0);
    }

    public byte[] encode(EventPacket packet) {
        // Clears bytes left from the previous packet, because the buffer is reused.
        bytes.reset();
        try {
            writeNullTerminated(out, packet.scheme);
            // A null value is written as just the terminating NUL.
            String seq = packet.value != null ? packet.value : "";
            writeNullTerminated(out, seq);
            out.writeLong(packet.duration);
            out.writeLong(packet.id);
            out.write(packet.data);
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            ErrorHandler.handle(e);
            // Callers get null, not an exception, when writing fails.
            return null;
        }
    }
}
