/*
 * Fragment-capable base activity whose onCreate, after super, takes the Application instance and
 * its shared logger so subclasses can log without their own setup.
 */
package com.zalnozo.britevio.global;

import android.os.Bundle;

import com.torvalor.util.Logger;

public class BaseFragmentActivity extends androidx.fragment.app.FragmentActivity {
    public Application application;
    public Logger logger; 

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLogger();
    }

    private void initLogger() {
        application = ((Application)getApplication());
        logger      = application.logger;
    }
}
