/*
 * Reads a content or other URI through the ContentResolver as a byte stream that starts at an
 * offset. b opens an asset file descriptor, skips to the offset, works out the readable byte count
 * and marks the source open. read then serves bytes from the descriptor's stream and counts that
 * budget down, and close releases the stream and the descriptor. A bytesRemaining of -1 means the
 * length is unknown, and reads are then not capped.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Objects;

public final class ContentDataSource extends ui {
    public final ContentResolver contentResolver;

    public Uri uri;
    public AssetFileDescriptor assetFileDescriptor;
    public FileInputStream fileInputStream;

    /**
     * opened is set only at the end of a successful b, so close calls p once for each open and
     * never after a failed open.
     */
    public long bytesRemaining;
    public boolean opened;

    public ContentDataSource(Context context) {
        super(false);
        contentResolver = context.getContentResolver();
    }

    @Override
    public long b(pj0 dataSpec) {
        try {
            try {
                uri = dataSpec.a.normalizeScheme();
                q(dataSpec);

                AssetFileDescriptor assetFileDescriptor;
                // content URIs are opened with a typed request that asks for the original media
                // format; any other scheme gets a plain read-only open.
                if (Objects.equals(uri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
                    Bundle extras = new Bundle();
                    extras.putBoolean(
                            android.provider.MediaStore.EXTRA_ACCEPT_ORIGINAL_MEDIA_FORMAT, true);
                    assetFileDescriptor =
                            contentResolver.openTypedAssetFileDescriptor(uri, "*/*", extras);
                } else {
                    assetFileDescriptor = contentResolver.openAssetFileDescriptor(uri, "r");
                }
                this.assetFileDescriptor = assetFileDescriptor;
                if (assetFileDescriptor == null) {
                    throw new IOException("Could not open file descriptor for: " + uri);
                }

                long assetFileDescriptorLength = assetFileDescriptor.getLength();
                FileInputStream fileInputStream =
                        new FileInputStream(assetFileDescriptor.getFileDescriptor());
                this.fileInputStream = fileInputStream;

                boolean assetFileDescriptorContainsLength = assetFileDescriptorLength != AssetFileDescriptor.UNKNOWN_LENGTH;
                // When the length is known, an offset beyond it fails before any skipping.
                if (assetFileDescriptorContainsLength && dataSpec.g > assetFileDescriptorLength) {
                    throw new ContentDataSourceException(null,2008);
                }
                long assetStartOffset = assetFileDescriptor.getStartOffset();

                // The stream starts at the start of the underlying file, so the asset's own start
                // offset is added to the skip and then subtracted. With an asset at byte 100 and
                // offset 50, skip(150) leaves skipped at 50; a file too short for that yields less
                // and throws.
                long skipped = fileInputStream.skip(assetStartOffset + dataSpec.g) - assetStartOffset;
                if (skipped != dataSpec.g) {
                    throw new ContentDataSourceException(null,2008);
                }

                if (assetFileDescriptorContainsLength) {
                    // With asset length 1000 and offset 50, 950 bytes remain.
                    bytesRemaining = assetFileDescriptorLength - skipped;
                    if (bytesRemaining < 0) {
                        throw new ContentDataSourceException(null,2008);
                    }
                } else {
                    FileChannel channel = fileInputStream.getChannel();
                    long channelSize = channel.size();
                    // A channel size of 0 counts as unknown length (-1). Otherwise the count runs
                    // from the channel position, which the skip has already moved.
                    if (channelSize == 0) {
                        bytesRemaining = -1L;
                    } else {
                        bytesRemaining = channelSize - channel.position();
                        if (bytesRemaining < 0) {
                            throw new ContentDataSourceException(null,2008);
                        }
                    }
                }
            } catch (ContentDataSourceException e) {
                // Rethrown unchanged so the IOException clause below does not wrap it a second
                // time.
                throw e;
            } catch (IOException e) {
                // a missing file gets its own error code
                throw new ContentDataSourceException(e, e instanceof FileNotFoundException ? 2005 : 2000);
            }
            // A dataSpec.h other than -1 caps the count: 950 available with h 200 leaves 200, and
            // an unknown count takes h as is.
            if (dataSpec.h != -1L) {
                bytesRemaining =
                        bytesRemaining == -1L
                                ? dataSpec.h
                                : Math.min(bytesRemaining, dataSpec.h);
            }
            opened = true;
            r(dataSpec);
            return dataSpec.h != -1L ? dataSpec.h : bytesRemaining;
        } catch (ContentDataSourceException e) {
            // the overridden method declares no checked exception
            throw ContentDataSource.<RuntimeException>rethrowUnchecked(e);
        }
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws ContentDataSourceException {
        // Each resource is nulled in a finally, so a failure while closing the stream still closes
        // the descriptor and runs p, and a second close finds nothing to close.
        uri = null;
        try {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        } catch (IOException e) {
            throw new ContentDataSourceException(e, 2000);
        } finally {
            fileInputStream = null;
            try {
                if (assetFileDescriptor != null) {
                    assetFileDescriptor.close();
                }
            } catch (IOException e) {
                throw new ContentDataSourceException(e, 2000);
            } finally {
                assetFileDescriptor = null;
                if (opened) {
                    opened = false;
                    p();
                }
            }
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws ContentDataSourceException {
        // A zero-length request returns 0 even at the end of the data; only a non-zero request
        // reports -1 once the count reaches 0.
        if (readLength == 0) {
            return 0;
        } else if (bytesRemaining == 0) {
            return -1;
        }

        int bytesRead;
        try {
            // The min with readLength keeps the int cast from truncating a large remaining count.
            int bytesToRead =
                    bytesRemaining == -1L
                            ? readLength
                            : (int) Math.min(bytesRemaining, readLength);
            bytesRead = ((FileInputStream) sn3.h(fileInputStream)).read(buffer, offset, bytesToRead);
        } catch (IOException e) {
            throw new ContentDataSourceException(e, 2000);
        }

        if (bytesRead == -1) {
            return -1;
        }

        // An unknown length stays -1; a known one drops with each read, so 200 becomes 136 after a
        // 64-byte read.
        if (bytesRemaining != -1L) {
            bytesRemaining -= bytesRead;
        }
        o(bytesRead);
        return bytesRead;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static class ContentDataSourceException extends mj0 {

        public ContentDataSourceException(IOException cause, int type) {
            super(cause, type);
        }
    }
}
