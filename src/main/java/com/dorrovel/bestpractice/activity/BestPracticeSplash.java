package com.dorrovel.bestpractice.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.db.Category;
import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.activities.AppStudioActivity;
import com.bririlin.appstudio.db.ApplicationConfig;
import com.bririlin.appstudio.util.ApplicationConfigManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Displays the Splash screen for the barely minimum number of seconds, or as a placeholder while
 * some initial job is processed in the background.
 */
public class BestPracticeSplash extends AppStudioActivity {
    /*
     * Edit this constant to determine the display delay for the splash screen.
     */
    private static final int mDelayInSeconds = 3;
    
    /*
     * The background thread/worker used to hold off the splash screen for may be a hand full seconds.
     * Or might be kick off some background process to perform some initial work while splash screen is displayed.
     */
    private static final ScheduledExecutorService mWorker = Executors.newScheduledThreadPool(2);

    /*
     * This splash's pending start of the main activity, cancelled when the splash is turned.
     */
    private ScheduledFuture<?> mStartMain;
    
    /**
     * Overrides the parent onCreate(). Set up the view and let the background thread delay
     * the transition to the content activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait, while tablets may rotate freely.
        if (BestPractice.getInstance().isSmartPhone()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setContentView(R.layout.start_phone_splash);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            setContentView(R.layout.start_tablet_splash);
        }
        
        // A delay of 0 starts the config refresh at once, next to the splash delay, and the two
        // tasks run in parallel on separate threads of the pool.
        mWorker.schedule(new Runnable() {
            public void run() {
                refreshAppConfig();
            }
        }, 0, TimeUnit.SECONDS);
        
        // After mDelayInSeconds the main activity opens, whether or not the config refresh has
        // finished.
        mStartMain = mWorker.schedule(new Runnable() {
            public void run() {
                startMain();
            }
        }, mDelayInSeconds, TimeUnit.SECONDS);
    }

    /**
     * A splash turned before its delay ends, and so made again, opens no main activity; the new
     * splash schedules its own.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isChangingConfigurations()) {
            mStartMain.cancel(false);
        }
    }
    
    /**
     * Start the main activity.
     */
    public void startMain() {
        // This runs on the worker thread, not the UI thread.
        Intent intent = new Intent(this, BestPractice.getBestPractice().getContentActivityClass());
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back does not return to it.
        finish();
    }

    /**
     * Refresh the app config in a background thread.
     */
    public void refreshAppConfig() {
    	verifyDatabaseIntegrity();
        ApplicationConfigManager applicationConfigManager = AppStudioCore.getInstance().getApplicationConfigManager();
        applicationConfigManager.requestRefreshApplicationConfig();
    }   
    
    /**
     * Delete the application config data if the category table does not exist, so the app config 
     * would be refreshed. Only done on platform versions newer than KitKat.
     */
    public void verifyDatabaseIntegrity() {
    	SQLiteDatabase db = AppStudioCore.getInstance().getWritableDatabase();
        // Deleting the stored config when the category table is missing makes the following
        // refresh request build it again.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && !Category.isCategoryAvailable(db)) {
        	try {
				ApplicationConfig appConfig = ApplicationConfig.getRecord(this, db);
				appConfig.delete(db);
			}
			catch (DatabaseException e) {
				// A failed delete becomes unchecked and ends the worker task before the refresh
				// request is made.
				throw new RuntimeException("verifyDatabaseIntegrity fail to delete " + e);
			}
        }
    }
}
