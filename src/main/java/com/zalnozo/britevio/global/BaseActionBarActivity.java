/*
 * Abstract base for app-compat activities. In onCreate it loads the default preferences, takes the
 * logger from the Application object and builds shared helpers: an AQuery instance, a context
 * themed with MyMaterialTheme and a fade animation. setContentView applies ThemeApplier after each
 * layout is set, and onDestroy dismisses a progress dialog that is still showing.
 */
package com.zalnozo.britevio.global;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.animation.AlphaAnimation;

import com.torvalor.util.Logger;

import kr.co.judico.britevio.R;

import theme.ThemeApplier;

import com.androidquery.AQuery;

public abstract class BaseActionBarActivity extends androidx.appcompat.app.AppCompatActivity {
    public Context context = this;
    public Application application;
    public Logger logger;
    public ProgressDialog progressDialog = null;
    public SharedPreferences preferences;
    public AQuery dialogHelper;

    public ContextThemeWrapper themedContext;

    public AlphaAnimation fadeAnimation;

    public long startTime = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        // The cast needs the manifest to use this package's Application class. Its logger is
        // already set because Application.onCreate runs before any activity.
        application = ((Application)getApplication());
        logger = application.logger;
        
        initComponents();
    }

    public final void initComponents() {
        dialogHelper      = new AQuery(this);
        themedContext     = new ContextThemeWrapper(context, R.style.MyMaterialTheme);
        fadeAnimation     = new AlphaAnimation(1f, 0.6f);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Called after super so it acts on the layout that was just set.
        ThemeApplier.apply(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (progressDialog != null  &&  progressDialog.isShowing()) {
            // Dismissing before the window goes away keeps a showing dialog from outliving its
            // activity.
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
}
