// Replacement of the renamed networking library (Fast Android Networking's request priority).
package netrequest;

public enum RequestPriority {
    HIGH
}
