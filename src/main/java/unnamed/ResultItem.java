package unnamed;

/**
 * An entry of the album picker's result; the picker returns the picked Uris themselves.
 */
public class ResultItem {
}
