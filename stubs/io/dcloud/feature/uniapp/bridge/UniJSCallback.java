// Stand-in for the uni-app runtime's UniJSCallback: the JS function that a module's method
// answers through. The host makes one for each call from JS.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /** Answers once: the host then releases the JS function, and later answers reach nobody. */
    void invoke(Object data);

    /** Answers and keeps the JS function for more; a host that never releases it treats both alike. */
    default void invokeAndKeepAlive(Object data) {
        invoke(data);
    }
}
