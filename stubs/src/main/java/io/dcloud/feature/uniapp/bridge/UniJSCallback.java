// Stand-in for the uni-app runtime (io.dcloud.unimp:uni-app-v8 is not served): only the members our code calls.
package io.dcloud.feature.uniapp.bridge;

/**
 * Answers a JS call.
 */
public interface UniJSCallback {
    void invoke(Object data);
}
