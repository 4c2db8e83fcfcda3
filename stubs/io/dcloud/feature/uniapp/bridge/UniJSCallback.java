// Stand-in for the uni-app runtime's UniJSCallback: the JS function that a module's method
// answers through. The host makes one for each call from JS.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
