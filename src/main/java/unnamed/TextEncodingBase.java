/*
 * Abstract AbstractCodec subclass adding a charset field, UTF-8 by default.
 */
package unnamed;

public abstract class TextEncodingBase extends AbstractCodec {
    public String charset = "UTF-8";
}
