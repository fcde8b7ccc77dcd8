/*
 * Picks either an optional fallback extractor or a fixed signature-based extractor, then forwards
 * every read to the chosen one. With flag bit 0 set there is no fallback, and init picks the
 * signature extractor at once. Otherwise the choice waits for the first read, which sniffs the
 * input with the fallback. init must run before read, and seeks requested before the choice are
 * held and replayed.
 */
package unnamed;

import android.util.Pair;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;

public final class MediaExtractorWrapper implements Extractor {
    public Extractor currentExtractor;
    public final Extractor fallbackExtractor;
    public final Extractor jpegExtractor = new SignatureExtractor(65496, 2, "image/jpeg");
    public ExtractorOutput output;
    public Pair pendingSeek;

    public MediaExtractorWrapper(int flags) {
        // Setting flag bit 0 leaves the fallback null.
        this.fallbackExtractor = (flags & 1) == 0 ? new RawExtractor() : null;
    }

    @Override // unnamed.Extractor
    public void init(ExtractorOutput extractorOutput) {
        this.output = extractorOutput;
        if (this.fallbackExtractor == null) {
            this.currentExtractor = this.jpegExtractor;
            this.currentExtractor.init(extractorOutput);
        }
    }

    private void initExtractor(ExtractorInput extractorInput) throws EOFException, InterruptedIOException, ParserException, DecoderException, ContentDataSourceException, ExtractorException, SubtitleException, UnrecognizedInputException {
        Preconditions.checkState(this.currentExtractor == null);
        // The fallback is chosen if its sniff matches; otherwise the signature extractor is used.
        this.currentExtractor = ((Extractor) Preconditions.checkNotNull(this.fallbackExtractor)).sniff(extractorInput) ? this.fallbackExtractor : this.jpegExtractor;
        // Rewinds the peek position so the chosen extractor starts from the bytes that sniffing
        // looked at.
        extractorInput.resetPeekPosition();
        Pair pair = this.pendingSeek;
        if (pair != null) {
            // A seek stored before the choice is replayed once and then cleared.
            this.currentExtractor.seek(((Long) pair.first).longValue(), ((Long) this.pendingSeek.second).longValue());
            this.pendingSeek = null;
        }
        this.currentExtractor.init((ExtractorOutput) Preconditions.checkNotNull(this.output));
    }

    @Override // unnamed.Extractor
    public boolean sniff(ExtractorInput extractorInput) throws EOFException, InterruptedIOException, ParserException, DecoderException, ContentDataSourceException, ExtractorException, SubtitleException, UnrecognizedInputException {
        Extractor extractor = this.fallbackExtractor;
        if (extractor != null && extractor.sniff(extractorInput)) {
            return true;
        }
        // Resetting the peek position lets the second candidate sniff from the same start as the
        // first.
        extractorInput.resetPeekPosition();
        return this.jpegExtractor.sniff(extractorInput);
    }

    @Override // unnamed.Extractor
    public int read(ExtractorInput extractorInput, PositionHolder positionHolder) throws IOException {
        if (this.currentExtractor == null) {
            initExtractor(extractorInput);
        }
        return this.currentExtractor.read(extractorInput, positionHolder);
    }

    @Override // unnamed.Extractor
    public void seek(long position, long timeUs) {
        Extractor extractor = this.currentExtractor;
        if (extractor != null) {
            extractor.seek(position, timeUs);
        } else {
            // Only the latest seek is kept; each call overwrites the previous one.
            this.pendingSeek = Pair.create(Long.valueOf(position), Long.valueOf(timeUs));
        }
    }

    @Override // unnamed.Extractor
    public void release() {
        Extractor extractor = this.fallbackExtractor;
        if (extractor != null) {
            extractor.release();
        }
        this.jpegExtractor.release();
    }
}
