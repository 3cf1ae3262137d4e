// Stand-in for the uni-app engine's host screen. The engine that would render the uni-app is not
// here; this screen only applies the orientation that its launcher asks for.
package io.dcloud;

import android.app.Activity;
import android.os.Bundle;

public class PandoraEntryActivity extends Activity {

    public static final String EXTRA_ORIENTATION = "__intetn_orientation__";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra(EXTRA_ORIENTATION)) {
            setRequestedOrientation(getIntent().getIntExtra(EXTRA_ORIENTATION, 0));
        }
    }
}
