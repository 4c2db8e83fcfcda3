// Stand-in for the uni-app runtime's UniModule, the base class of a native module: the host gives
// each module its instance and forwards the Activity's permission results and resumes to it.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniModule {
    /** Set by the host when it loads the module. */
    public UniSDKInstance mUniSDKInstance;

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResume() {
    }
}
