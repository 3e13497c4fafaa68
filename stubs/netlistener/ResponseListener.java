// Replacement of the renamed networking library (Fast Android Networking's parsed listener).
package netlistener;

import neterror.ApiError;

public interface ResponseListener<T> {
    void onResponse(T response);

    void onError(ApiError error);
}
