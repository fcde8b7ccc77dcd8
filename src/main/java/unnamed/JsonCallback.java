package unnamed;

/**
 * HttpCallback whose body is the parsed JSON answer (the whole {status, msg, data} envelope).
 */
public interface JsonCallback<T> extends HttpCallback<T> {
}
