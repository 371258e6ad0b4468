// Stand-in for the uni-app host SDK, which no registry serves: only what the module uses.
package io.dcloud.feature.uniapp.common;

import com.taobao.weex.WXSDKInstance;

/** Base of a native module: the host sets its page instance and calls destroy() when the page goes away. */
public abstract class UniDestroyableModule {
    public WXSDKInstance mWXSDKInstance;

    public abstract void destroy();
}
