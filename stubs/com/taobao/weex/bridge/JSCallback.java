// Stand-in for the uni-app host SDK (weex bridge), which no registry serves: only what the module uses.
package com.taobao.weex.bridge;

/** A JavaScript function handed to a module method. */
public interface JSCallback {
    /** Calls the page's function with data and keeps it for later calls. */
    void invokeAndKeepAlive(Object data);
}
