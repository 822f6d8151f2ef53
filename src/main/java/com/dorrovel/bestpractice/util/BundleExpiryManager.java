/*
 * Keeps at most one pending timer task per bundle identifier. The task fires a subscription-expiry
 * event at the subscription's expiry time, and only subscriptions expiring within five days of the
 * call get one. Calling putBundle again for the same identifier cancels the old task before the
 * new one is decided on.
 */
package com.dorrovel.bestpractice.util;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.db.Bundle;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class BundleExpiryManager {
  /**
   * 1000 * 60 * 60 * 24 * 5 = 432,000,000 ms, that is, five days.
   */
  private static final long MIN_EXPIRY_TIMER_TIME = 1000L * 60 * 60 * 24 * 5;// only run timers for subscriptions expiring within five days
  /**
   * One Timer thread runs every scheduled task, so events are sent from that thread, not the main
   * thread.
   */
  private Timer mTimer = new Timer();
  private HashMap<String, TimerTask> mTasks = new HashMap<String, TimerTask>();

  public void putBundle(Bundle bundle){
    final String identifier = bundle.getIdentifier();
    final String title = bundle.subscription.title;
    TimerTask t = mTasks.remove(identifier);
    if(t != null){
      t.cancel();
    }

    long expiry = bundle.getSubscriptionExpiry();
    // An expiry of -1 schedules nothing; any task already pending for this identifier was
    // cancelled above.
    if(expiry != -1){
      long now = System.currentTimeMillis();
      // An expiry already in the past also passes this check, and Timer runs a task with a past
      // date straight away.
      if((expiry - now) < MIN_EXPIRY_TIMER_TIME){
        TimerTask newTask = new TimerTask(){
          @Override
          public void run(){
            android.os.Bundle b = new android.os.Bundle();
            b.putString(BundleEventKeys.SUBSCRIPTION_ID, identifier);
            b.putString(BundleEventKeys.SUBSCRIPTION_TITLE, title);
            BestPractice.getEventCentre().send(BundleEventKeys.SUBSCRIPTION_EXPIRY_EVENT, b);
          }
        };
        mTimer.schedule(newTask, new Date(expiry));
        // A task stays in the map after it fires and is removed only by the next putBundle for the
        // same identifier.
        mTasks.put(identifier, newTask);
      }
    }
  }
}
