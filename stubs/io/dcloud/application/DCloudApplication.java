// Stand-in for the uni-app engine's application class: the engine is not available here, so this
// plain Application is what BzApplication extends.
package io.dcloud.application;

import android.app.Application;

public class DCloudApplication extends Application {
}
