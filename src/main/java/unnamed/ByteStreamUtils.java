/*
 * Reads an input stream to its end into a single byte array, and also provides an output stream
 * that discards whatever it is given. readAllBytes starts toByteArrayInternal with an empty queue
 * and a count of zero. That method fills a queue of growing chunks and finishes through
 * assembleBytes, which expects the queue to hold at least the counted number of bytes.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;

public abstract class ByteStreamUtils {
    /**
     * Writes are dropped, but the array forms still reject a null array and any offset and length
     * range that falls outside it.
     */
    public static final OutputStream NULL_OUTPUT_STREAM = new OutputStream() {
        @Override // java.io.OutputStream
        public void write(int b) {
        }

        public String toString() {
            return "ByteStreams.nullOutputStream()";
        }

        @Override // java.io.OutputStream
        public void write(byte[] bytes) {
            java.util.Objects.requireNonNull(bytes);
        }

        @Override // java.io.OutputStream
        public void write(byte[] bytes, int off, int len) {
            java.util.Objects.requireNonNull(bytes);
            if (off < 0 || len < 0 || off + len > bytes.length) throw new IndexOutOfBoundsException();
        }
    };

    public static byte[] toByteArrayInternal(InputStream inputStream, Queue<byte[]> queue, int totalLength) throws IOException {
        int saturatedMultiply;
        // The first chunk size is twice the highest one bit of the bytes already counted, kept
        // between 128 and 8192. Starting from a count of zero, this gives 128.
        int bufferSize = Math.min(8192, Math.max(128, Integer.highestOneBit(totalLength) * 2));
        while (totalLength < 2147483639) {
            // The chunk is trimmed so the running total never passes the cap of Integer.MAX_VALUE
            // minus 8.
            int chunkSize = Math.min(bufferSize, 2147483639 - totalLength);
            byte[] buffer = new byte[chunkSize];
            queue.add(buffer);
            int offset = 0;
            while (offset < chunkSize) {
                int read = inputStream.read(buffer, offset, chunkSize - offset);
                if (read == -1) {
                    return assembleBytes(queue, totalLength);
                }
                offset += read;
                totalLength += read;
            }
            // Growth is fourfold below 4096 and twofold from there on, so chunk sizes starting at
            // 128 run 128, 512, 2048, 8192, 16384 and so on.
            if (bufferSize < 4096) {
                saturatedMultiply = (int) Math.min(Integer.MAX_VALUE, bufferSize * 4L);
            } else {
                saturatedMultiply = (int) Math.min(Integer.MAX_VALUE, bufferSize * 2L);
            }
            bufferSize = saturatedMultiply;
        }
        // At the cap, one more byte means the data cannot fit in an array. End of stream at that
        // point returns exactly the capped length.
        if (inputStream.read() != -1) {
            throw new OutOfMemoryError("input is too large to fit in a byte array");
        }
        return assembleBytes(queue, 2147483639);
    }

    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        java.util.Objects.requireNonNull(inputStream);
        return toByteArrayInternal(inputStream, new ArrayDeque(20), 0);
    }

    public static byte[] assembleBytes(Queue<byte[]> queue, int totalLength) {
        if (queue.isEmpty()) {
            return new byte[0];
        }
        byte[] first = queue.remove();
        // When the stream ends exactly at the first chunk's length, that chunk is returned with no
        // copy.
        if (first.length == totalLength) {
            return first;
        }
        int remaining = totalLength - first.length;
        // copyOf also truncates. If the stream ends 50 bytes into a 128-byte first chunk,
        // remaining is negative, the loop is skipped and 50 bytes are returned. With chunks of 128
        // and 512 and a total of 300, this copies 128 bytes and the loop then copies 172 bytes
        // from the second chunk at offset 128.
        byte[] result = Arrays.copyOf(first, totalLength);
        while (remaining > 0) {
            byte[] next = queue.remove();
            int count = Math.min(remaining, next.length);
            System.arraycopy(next, 0, result, totalLength - remaining, count);
            remaining -= count;
        }
        return result;
    }
}
