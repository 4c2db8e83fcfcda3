// Stand-in for the uni-app runtime's UniSDKInstance: the page instance that modules run in.
package io.dcloud.feature.uniapp;

import android.content.Context;

public class UniSDKInstance {
    private final Context context;

    /** context is the host's Activity. */
    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
