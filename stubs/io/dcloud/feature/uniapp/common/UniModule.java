// Stand-in for the uni-app engine's module base class: the host sets mUniSDKInstance when it
// creates a module.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;
}
