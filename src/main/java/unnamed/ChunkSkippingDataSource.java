/*
 * Wraps an upstream source whose stream interleaves payload with length-prefixed side chunks. read
 * passes the payload through and readChunk hands each side chunk to the listener. read counts down
 * remaining, and once chunkLength payload bytes have gone out, one length byte and that chunk are
 * consumed before payload resumes. Opening and closing cannot be done through this wrapper, while
 * the transfer listener, getUri and e are forwarded upstream.
 */
package unnamed;

import android.net.Uri;

import java.io.InterruptedIOException;
import java.util.Map;

public final class ChunkSkippingDataSource implements lj0 {
    public final lj0 upstream;
    public final byte[] singleByte;
    public final int chunkLength;
    public final ChunkSkippingDataSource.ChunkListener listener;

    /**
     * Payload bytes still to pass before the next chunk. It starts at chunkLength, so the stream
     * opens with payload, not a chunk.
     */
    public int remaining;

    /**
     * Receives the data of each chunk that has been read.
     */
    public interface ChunkListener {
        void onChunk(qd2 chunk);
    }

    public ChunkSkippingDataSource(
            lj0 upstream,
            int chunkLength,
            ChunkSkippingDataSource.ChunkListener listener) {
        wh2.d(chunkLength > 0);
        this.upstream = upstream;
        this.chunkLength = chunkLength;
        this.listener = listener;
        singleByte = new byte[1];
        remaining = chunkLength;
    }

    @Override
    public void h(hc3 transferListener) {
        wh2.n(transferListener);
        upstream.h(transferListener);
    }

    @Override
    public long b(pj0 dataSpec) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Map e(){
        return upstream.e();
    }

    @Override
    public Uri getUri(){
        return upstream.getUri();
    }

    @Override
    public void close() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength)
            throws InterruptedIOException, jc.a,
            nf3.a, ContentDataSource.ContentDataSourceException, t01.a, uo2.a, zc1 {
        // At a boundary the chunk is consumed first; if upstream ends there, this source returns
        // -1 and the count is not reset.
        if (remaining == 0) {
            if (readChunk()) {
                remaining = chunkLength;
            } else {
                return -1;
            }
        }

        // Capped at remaining so that no read crosses into a chunk: with remaining 10 and
        // readLength 64 only 10 bytes are requested, and the next call reads the chunk.
        int bytesRead = upstream.read(buffer, offset, Math.min(remaining, readLength));
        if (bytesRead != -1) {
            remaining -= bytesRead;
        }
        return bytesRead;
    }

    public final boolean readChunk()
            throws InterruptedIOException, jc.a, nf3.a, ContentDataSource.ContentDataSourceException, t01.a, uo2.a, zc1 {
        if (upstream.read(singleByte, 0, 1) == -1) {
            return false;
        }

        // The length byte is read unsigned and counts units of 16 bytes: 0x03 gives 48 and 0xFF
        // gives 4080. A 0 means an empty chunk, which still returns true.
        int chunkLength = (singleByte[0] & 0xff) << 4;
        if (chunkLength != 0) {
            byte[] chunk = new byte[chunkLength];
            int sampleOffset = 0;
            int sampleBytesRead = chunkLength;
            // Loops because upstream may return fewer bytes than asked; if the stream ends inside
            // a chunk, the method returns false.
            while (sampleBytesRead > 0) {
                int bytesReadFromChunk = upstream.read(chunk, sampleOffset, sampleBytesRead);
                if (bytesReadFromChunk == -1) {
                    return false;
                }
                sampleOffset += bytesReadFromChunk;
                sampleBytesRead -= bytesReadFromChunk;
            }

            // Write actual bytes, but strip extra zeros if necessary
            while (chunkLength > 0 && chunk[chunkLength - 1] == 0) {
                chunkLength -= 1;
            }
            // Trailing zero bytes are dropped and an all-zero chunk is not reported; for example,
            // bytes 41 42 00 00 reach the listener with length 2.
            if (chunkLength > 0) {
                listener.onChunk(new qd2(chunk, chunkLength));
            }
        }
        return true;
    }
}
