// Stand-in for the uni-app runtime (io.dcloud.unimp:uni-app-v8 is not served): only the members our code calls.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.AbsSDKInstance;

/**
 * Base of a native module; the host gives it the page instance it serves.
 */
public class UniModule {
    public AbsSDKInstance mUniSDKInstance;
    public AbsSDKInstance mWXSDKInstance;
}
