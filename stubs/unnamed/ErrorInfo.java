// Stands in for the QQ open SDK's error object handed to ShareListener.onError.
package unnamed;

public class ErrorInfo {
    public final int errorCode;
    public final String errorMessage;

    public ErrorInfo(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "errorCode: " + errorCode + ", errorMsg: " + errorMessage;
    }
}
