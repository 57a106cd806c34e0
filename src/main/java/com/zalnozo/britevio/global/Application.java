/*
 * Application object that makes itself a static singleton and keeps session state shared by
 * activities: the connected device, login and admin flags, user type, weight and the activity
 * currently in the foreground. MultiDex is installed in attachBaseContext. onCreate then runs
 * initialize, which creates the logger, records the singleton, updates stored preference values,
 * sets up error handling, Firebase and DebugManager, and starts tracking the resumed activity. The
 * base activities read getInstance() and the logger, and Android runs Application.onCreate before
 * it creates any activity, so both are ready for them.
 */
package com.zalnozo.britevio.global;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;

import com.zalnozo.britevio.domain.UserType;
import com.zalnozo.britevio.domain.Weight;
import com.google.firebase.FirebaseApp;
import com.torvalor.util.Logger;

import config.AppState;

import device.BriteVioDevice;

import error.ErrorHandling;

import java.util.Locale;

import lombok.Getter;
import lombok.Setter;

import org.koin.core.context.GlobalContext;

public class Application extends android.app.Application {
    /**
     * Stays null until initialize runs from onCreate, so getInstance() returns null before that.
     */
    private static Application instance;

    public static Application getInstance() {
        return instance;
    }

    private final String appName = "BriteVio";
    private final int delayMs = 1000;

    public String getAppName() {
        return appName;
    }

    public int getDelayMs() {
        return delayMs;
    }
    public Logger logger; 
    
    @Getter
    private Activity currentActivity;
    
    public void initialize() {
        logger = new Logger(appName);
        logger.d("Application.initialize()");
        
        instance = this;
        
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is missing on first launch and defaults to true, so only then is it written as
        // false.
        if (preferences.getBoolean("first_use", true)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("first_use", false);
            editor.apply();
        }

        String curVersion = getVersion();
        // The version string is stored only when it differs from the saved one. For example, saved
        // "1.4.20" and current "1.5.21" rewrites it. A null version from a failed lookup leaves
        // the saved value alone.
        if (curVersion != null  &&  !curVersion.equals(preferences.getString("db.version", null))) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("db.version", curVersion);
            editor.apply();
            logger.d("차량 디비 설정 완료: %s", curVersion);
        }

        // 어플리케이션 기본 동작 SETUP 
        ErrorHandling.setExceptionHandler(null);
        FirebaseApp.initializeApp(this);
        
        // 개발 디버깅 툴 초기화
        DebugManager.Companion.getInstance().initialize(this);
        
        // 현재 Activity 관리
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                // Clears the entry only when the pausing activity is still the tracked one, so a
                // late pause from an activity that was already replaced does not wipe the newer
                // entry.
                if (getCurrentActivity() == activity) {
                    currentActivity = null;
                }
            }
            
            @Override
            public void onActivityCreated(@NonNull Activity a, @Nullable Bundle s) { }
            
            @Override
            public void onActivityStarted(@NonNull Activity activity) { }
            
            @Override
            public void onActivityStopped(@NonNull Activity activity) { }
            
            @Override
            public void onActivitySaveInstanceState(@NonNull Activity a, @NonNull Bundle outState) { }
            
            @Override
            public void onActivityDestroyed(@NonNull Activity a) { }
        });
        
    }

    @Getter @Setter
    private BriteVioDevice briteVio = null;

    @Getter @Setter
    private boolean loggedIn = false;

    private boolean admin = false;

    /**
     * Starts from AppState's default until setUserType changes it. BaseActivity reads it when it
     * is constructed.
     */
    private UserType userType = AppState.DEFAULT_USER_TYPE;

    @Getter
    private Weight weight = new Weight();

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed before onCreate so classes from secondary dex files can load by the time
        // initialize runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initialize();
    }

    /** Only emulated processes end this way: Koin, which DebugManager started, goes with the process. */
    @Override
    public void onTerminate() {
        super.onTerminate();
        GlobalContext.INSTANCE.stopKoin();
    }

    public float getPixelFromDip(int size) {
        // Converts density-independent pixels using the screen metrics, e.g. 16 at density 2.0
        // gives 32.0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics());
    }

    public String getVersion() {
        try {
            // Joins versionName and versionCode with a dot, e.g. name "2.1" and code 15 give
            // "2.1.15". Any failure of the package lookup is printed and null is returned.
            return String.format(
                Locale.getDefault(), "%s.%d",
                getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionName,
                getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionCode
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean isAdmin) {
        admin = isAdmin;
    }
}
