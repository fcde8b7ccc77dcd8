/*
 * Immutable set of three audio offload capability flags, made through the nested Builder. The
 * builder's setters chain, build copies the flags through the static getters, and equals and
 * hashCode cover all three flags. build refuses any set that claims gapless or speed-change
 * support without format support.
 */
package unnamed;

public final class AudioOffloadInfo {
    public final boolean formatSupported;
    public final boolean gaplessSupported;
    public final boolean speedChangeSupported;

    /**
     * A default instance with all fields set to false.
     */
    public static final AudioOffloadInfo DEFAULT = new AudioOffloadInfo.Builder().build();

    /**
     * Builder for {@link AudioOffloadInfo} instances. This Builder defaults to a configuration with
     * all supported features set to false.
     */
    public static final class Builder {
        /**
         * Public mutable fields, so they can be set without the chained setters; build reads them
         * however they were set.
         */
        public boolean formatSupported;
        public boolean gaplessSupported;
        public boolean speedChangeSupported;

        /**
         * Creates {@link Builder} with all supported features set to false.
         */
        public Builder() {
        }


        public AudioOffloadInfo.Builder setFormatSupported(boolean formatSupported) {
            this.formatSupported = formatSupported;
            return this;
        }

        public AudioOffloadInfo.Builder setGaplessSupported(boolean gaplessSupported) {
            this.gaplessSupported = gaplessSupported;
            return this;
        }

        public AudioOffloadInfo.Builder setSpeedChangeSupported(boolean speedChangeSupported) {
            this.speedChangeSupported = speedChangeSupported;
            return this;
        }

        /**
         * Creates an {@link AudioOffloadInfo} instance with the configured values.
         */
        public AudioOffloadInfo build() {
            // Format support is the primary flag. Gapless or speed-change support without it logs
            // a warning and returns null instead of throwing, so callers must check the result.
            // For example, setGaplessSupported(true) alone gives null, and adding
            // setFormatSupported(true) gives an instance.
            if (!formatSupported && (gaplessSupported || speedChangeSupported)) {
                android.util.Log.w("AudioOffloadInfo",
                        "Secondary offload attribute fields are true but primary isFormatSupported is"
                                + " false");
                return null;
            }
            return new AudioOffloadInfo(/* builder= */ this);
        }

        public static boolean getFormatSupported(AudioOffloadInfo.Builder builder) {
            return builder.formatSupported;
        }


        public static boolean getSpeedChangeSupported(AudioOffloadInfo.Builder builder) {
            return builder.speedChangeSupported;
        }


        public static boolean getGaplessSupported(AudioOffloadInfo.Builder builder) {
            return builder.gaplessSupported;
        }
    }

    /**
     * Public, so an instance can also be made without build and without its check on the flags.
     */
    public AudioOffloadInfo(AudioOffloadInfo.Builder builder) {
        this.formatSupported = AudioOffloadInfo.Builder.getFormatSupported(builder);
        this.gaplessSupported = AudioOffloadInfo.Builder.getGaplessSupported(builder);
        this.speedChangeSupported = AudioOffloadInfo.Builder.getSpeedChangeSupported(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AudioOffloadInfo that = (AudioOffloadInfo) o;
        return formatSupported == that.formatSupported
                && gaplessSupported == that.gaplessSupported
                && speedChangeSupported == that.speedChangeSupported;
    }

    @Override
    public int hashCode() {
        // Packs the flags into three bits, with format as 4, gapless as 2 and speed change as 1.
        // Each of the eight combinations gets its own hash from 0 to 7; format with speed change
        // gives 5.
        return ((formatSupported ? 1 : 0) << 2)
                + ((gaplessSupported ? 1 : 0) << 1)
                + (speedChangeSupported ? 1 : 0);
    }
}
