/*
 * Only the Builder sets the kind. Each build copies the Builder's current value into a fresh
 * request.
 */
package unnamed;

/**
 * What the photo picker is asked to offer, made by its Builder.
 */
public final class PickVisualMediaRequest {

    private PhotoPicker.Kind mediaType;

    public PhotoPicker.Kind getMediaType() {
        return mediaType;
    }

    public static final class Builder {
        /**
         * Defaults to IMAGE_ONLY, so build() without setMediaType still asks the picker for
         * images.
         */
        private PhotoPicker.Kind mediaType = PhotoPicker.Kind.IMAGE_ONLY;

        public Builder setMediaType(PhotoPicker.Kind mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public PickVisualMediaRequest build() {
            PickVisualMediaRequest request = new PickVisualMediaRequest();
            request.mediaType = mediaType;
            return request;
        }
    }
}
