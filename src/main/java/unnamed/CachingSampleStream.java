/*
 * Wraps a primary sample stream and, whenever a sample is read from it, pulls samples from a
 * secondary stream into a small cache keyed by timestamp. It then attaches the newest cached bytes
 * at or before that sample's time to the sample as supplemental data. Readiness, skipping, state
 * and most errors come from the primary only. Secondary reads use this object's own format holder
 * and buffer, kept apart from the caller's. Once the secondary's timestamps go backwards, caching
 * stops until reset clears the cache, the flags and the last timestamp.
 */
package unnamed;

import android.util.LongSparseArray;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class CachingSampleStream implements MediaSampleStream {

    public final MediaSampleStream primary;
    public final MediaSampleStream secondary;
    public final MediaFormatHolder formatHolder;
    public final MediaInputBuffer buffer;
    /**
     * Keys are secondary sample times in microseconds, kept sorted by LongSparseArray. Each value
     * is the secondary format's initialization data followed by that sample's bytes.
     */
    public final LongSparseArray<byte[]> cache;
    public final int maxCacheSize;

    public long lastTimestamp;
    public boolean seenDiscontinuity;
    public boolean endOfStream;
    /**
     * Result of the last successful lookup, returned again when a later lookup finds no key at or
     * before the requested time.
     */
    public byte[] lastBytes;

    public CachingSampleStream(MediaSampleStream primary, MediaSampleStream secondary, MediaTrackFormat format) {
        this.primary = primary;
        this.secondary = secondary;
        this.formatHolder = new MediaFormatHolder();
        this.buffer = new MediaInputBuffer(1);
        this.cache = new LongSparseArray<>();
        this.maxCacheSize = computeCacheSize(format);
        // no timestamp seen yet
        this.lastTimestamp = -9223372036854775807L;
    }

    @Override
    public boolean isReady() {
        return primary.isReady();
    }

    @Override
    public void maybeThrowError() throws IOException {
        primary.maybeThrowError();
        // After a discontinuity the secondary is no longer read, so its errors are no longer
        // reported.
        if (!seenDiscontinuity) {
            secondary.maybeThrowError();
        }
    }

    @Override
    public int readData(MediaFormatHolder formatHolder, MediaInputBuffer buffer, int readFlags) {
        int result = primary.readData(formatHolder, buffer, readFlags);
        // -4: a sample was read; flags 4 and 1 leave the sample data alone
        if (result == -4
                && !buffer.isEndOfStream()
                && (readFlags & 4) == 0
                && (readFlags & 1) == 0
                && !seenDiscontinuity) {
            // The cache is filled up to this sample's time before the lookup, so every secondary
            // sample at or before it can be found. If no bytes are found now or earlier, the
            // sample goes out unchanged.
            fillCache(buffer.timeUs);
            byte[] bytes = findCachedBytes(buffer.timeUs);
            if (bytes != null)
                writeToBuffer(buffer, bytes);
        }
        return result;
    }

    @Override
    public int skipData(long timeUs) {
        return primary.skipData(timeUs);
    }

    public void reset() {
        cache.clear();
        lastBytes = null;
        lastTimestamp = -9223372036854775807L;
        seenDiscontinuity = false;
        endOfStream = false;
        buffer.clear();
    }

    public MediaSampleStream getSecondary() {
        return secondary;
    }

    public MediaSampleStream getPrimary() {
        return primary;
    }

    public final void fillCache(long mediaPositionUs) {
        if (endOfStream) return;
        // The loop ends on -3, on end of stream, or after storing a sample whose time is past
        // mediaPositionUs; that sample stays cached for later reads. Format-only results loop
        // again and update formatHolder.format, which is used for the samples that follow.
        while (true) {
            buffer.clear();
            int result = secondary.readData(formatHolder, buffer, 0);
            // -3: nothing read, -5: only a format was read
            if (result == -3)
                return;
            if (result != -5) {
                if (buffer.isEndOfStream()) {
                    endOfStream = true;
                    return;
                }
                long timestamp = buffer.timeUs;
                // A timestamp lower than the previous one sets seenDiscontinuity, empties the
                // cache and forgets lastBytes. The flag stays set until reset, so no later sample
                // is cached.
                if (lastTimestamp != -9223372036854775807L && timestamp < lastTimestamp) {
                    seenDiscontinuity = true;
                    cache.clear();
                    lastBytes = null;
                }
                lastTimestamp = timestamp;
                ByteBuffer byteBuffer = buffer.data;
                if (!seenDiscontinuity && byteBuffer != null) {
                    buffer.flip();
                    byte [] bytes = null;
                    MediaTrackFormat format = formatHolder.format;
                    int offset = 0;
                    int length = 0;
                    if (format != null) {
                        for (int i = 0; i < format.initializationData.size(); i++)
                            length += ((byte[]) format.initializationData.get(i)).length;
                    }
                    // Example: initialization arrays of 3 and 5 bytes and 10 remaining sample
                    // bytes give an 18-byte array, with the initialization data at 0..7 and the
                    // sample at 8..17.
                    bytes = new byte[length + byteBuffer.remaining()];
                    if (format != null) {
                        for (int i = 0; i < format.initializationData.size(); i++) {
                            byte [] data = (byte[]) format.initializationData.get(i);
                            System.arraycopy(data, 0, bytes, offset, data.length);
                            offset += data.length;
                        }
                    }
                    byteBuffer.get(bytes, offset, byteBuffer.remaining());
                    cache.put(timestamp, bytes);
                    trimCache();
                }
                if (timestamp > mediaPositionUs)
                    return;
            }
        }
    }

    public final void trimCache() {
        // Keys stay sorted ascending, so index 0 is always the oldest timestamp. With maxCacheSize
        // 6, adding a seventh entry drops the earliest one.
        while (cache.size() > maxCacheSize) {
            cache.removeAt(0);
        }
    }

    public final byte[] findCachedBytes(long timestamp) {
        byte[] result = null;
        // Scans from the highest key down and stops at the first key at or below timestamp.
        // Example: with keys 0, 40000 and 80000, timestamp 50000 gives the 40000 entry.
        for (int i = cache.size() - 1; i >= 0; i--) {
            if (cache.keyAt(i) <= timestamp) {
                result = cache.valueAt(i);
                break;
            }
        }
        if (result != null)
            lastBytes = result;
        return lastBytes;
    }

    public static void writeToBuffer(MediaInputBuffer buffer, byte[] bytes) {
        buffer.resetSupplementalData(bytes.length);
        buffer.supplementalData.put(bytes);
        buffer.addFlag(268435456);
    }

    public static int computeCacheSize(MediaTrackFormat format) {
        // Example: maxReorderSamples 4 gives 6 entries, while -1 falls back to 18.
        return format.maxReorderSamples != -1 ? format.maxReorderSamples + 2 : 18;
    }

    @Override
    public int getState() {
        return primary.getState();
    }
}
