// Stand-in for the uni-app host SDK (weex bridge), which no registry serves: only what the module uses.
package com.taobao.weex;

import android.content.Context;

/** The page instance that a module belongs to. */
public class WXSDKInstance {
    private final Context context;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
