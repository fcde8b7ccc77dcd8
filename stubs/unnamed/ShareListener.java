// Stands in for the QQ open SDK's UI listener (the interface its login and share calls report to);
// the SDK is not served by any registry.
package unnamed;

public interface ShareListener {

    void onComplete(Object response);

    void onError(ErrorInfo errorInfo);

    void onCancel();

    void onProgress(int code);
}
