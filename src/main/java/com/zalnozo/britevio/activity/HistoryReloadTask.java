/*
 * Timer task that, when fired on the timer thread, posts the activity's requestDeviceInfo to the
 * UI thread, reloading device history.
 */
package com.zalnozo.britevio.activity;

import java.util.TimerTask;

public class HistoryReloadTask extends TimerTask {

  private final RecoveryWeightSettingsActivity activity;

  public HistoryReloadTask(RecoveryWeightSettingsActivity activity) {
    this.activity = activity;
  }

  private void refreshOnUi() {
    activity.requestDeviceInfo();
  }

  @Override
  public void run() {
    activity.runOnUiThread(this::refreshOnUi);
  }
}
