/*
 * Single-method interface that yields an fj2.
 */
package unnamed;

public interface SourceProvider {
    fj2 getSource();
}
