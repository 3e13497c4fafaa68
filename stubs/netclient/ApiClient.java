// Replacement of the renamed networking library (Fast Android Networking's entry point):
// starts a form POST request to the given url.
package netclient;

import netrequest.ApiRequest;

public class ApiClient {

    public static ApiRequest.Builder newRequest(String url) {
        return new ApiRequest.Builder(url);
    }
}
