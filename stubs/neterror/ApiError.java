// Replacement of the renamed networking library (Fast Android Networking's request error).
package neterror;

public class ApiError extends Exception {
    public ApiError(String message, Throwable cause) {
        super(message, cause);
    }
}
