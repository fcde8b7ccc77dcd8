package unnamed;

import java.nio.ByteBuffer;

/** Base class for decoders that turn a whole input buffer into a {@link p63} in one call. */
public abstract class BufferDecoder
    extends n13<v63, w63, r63>
    implements q63 {

  public final String label;

  /**
   * @param label The name of the decoder.
   */
  public BufferDecoder(String label) {
    // Two input buffers and two output buffers are allocated up front.
    super(new v63[2], new w63[2]);
    this.label = label;
    w(1024);
  }

  @Override
  public void b(long numBytesToSkip) {
    // Do nothing.
  }

  @Override
  public final v63 i() {
    return new v63();
  }

  @Override
  public final w63 j() {
    return new w63() {
      @Override
      public void o() {
        // Releasing an output buffer hands it back to this decoder so it can be reused.
        BufferDecoder.this.t(this);
      }
    };
  }

  @Override
  public final r63 k(Throwable error) {
    return new r63("Unexpected decode error", error);
  }

  @Override
  public final r63 l(
      v63 input, w63 output, boolean reset) {
    // Returns null on success. A decode failure is returned as the error instead of being thrown.
    try {
      ByteBuffer inputBuffer = wh2.n(input.d);
      // Only the first limit() bytes of the backing array are passed, so the array may be longer
      // than the data.
      p63 data = decodeBytes(inputBuffer.array(), inputBuffer.limit(), reset);
      output.p(input.f, data, input.j);
      output.d = false;
      return null;
    } catch (r63 e) {
      return e;
    }
  }

  public abstract p63 decodeBytes(
      byte[] inputData, int inputSize, boolean reset)
      throws r63;
}
