// Replacement of the renamed networking library (Fast Android Networking's string listener).
package netlistener;

import neterror.ApiError;

public interface StringResponseListener {
    void onResponse(String response);

    void onError(ApiError error);
}
