/*
 * Keeps a device connection alive from its own thread: every three seconds it checks whether five
 * seconds have passed since the last keep-alive event or acknowledgement, and if so sends
 * Command.UserConfig10, unless getCurrentActivity returns a DataActivity or SensorValueActivity.
 * Both event handlers only reset lastActivityMillis; terminate stops the loop and wakes the wait.
 */
package app.britevio.util;

import android.app.Activity;

import com.zalnozo.britevio.activity.DataActivity;
import com.zalnozo.britevio.activity.SensorValueActivity;
import com.zalnozo.britevio.global.Application;
import com.zalnozo.britevio.global.DebugManager;
import com.torvalor.util.Logger;

import de.greenrobot.event.EventBus;
import device.Command;
import device.BriteVioDevice;
import event.KeepAliveAckEvent;
import event.KeepAliveEvent;

public class KeepAliveSender implements Runnable {
    public final Logger logger;
    public final long intervalMillis = 3000L;
    public BriteVioDevice connection;
    public long lastActivityMillis;
    public boolean running = true;
    public final Object lock = new Object();

    public KeepAliveSender(BriteVioDevice connection) {
        this.connection = connection;
        // Starting the clock at construction gives five seconds before any command can be sent.
        this.lastActivityMillis = System.currentTimeMillis();
        logger = Application.getInstance().logger;
    }

    public void onEventBackgroundThread(KeepAliveEvent e) {
        lastActivityMillis = System.currentTimeMillis();
    }

    public void onEventBackgroundThread(KeepAliveAckEvent e) {
        lastActivityMillis = System.currentTimeMillis();
    }

    @Override
    public void run() {
        DebugManager.Companion.getInstance().i("KeepAliveSenderRunnable::시작");
        EventBus.getDefault().register(this);

        while (running) {
            try {
                if (connection != null && connection.isConnected()) {
                    // Sending does not reset the clock, so the command repeats each tick until an
                    // event arrives; with activity at 0 ms, the check at 3000 ms skips and the one
                    // at 6000 ms sends.
                    if ((System.currentTimeMillis() - lastActivityMillis) >= 5000L) {
                        Activity activity = Application.getInstance().getCurrentActivity();
                        // No current activity gives a null name, which leaves sending allowed.
                        String activityNameClass = activity == null ? null : activity.getClass().getSimpleName();

                        boolean sendCommandAllowed = true;

                        if (activityNameClass != null) {
                            // Matched by simple class name, so any class with one of these names
                            // also blocks sending.
                            if (activityNameClass.equals(DataActivity.class.getSimpleName())
                                    || activityNameClass.equals(SensorValueActivity.class.getSimpleName())
                                    ) {
                                sendCommandAllowed = false;
                            }
                        }

                        if (sendCommandAllowed) {
                            connection.sendCommand(Command.UserConfig10);
                            DebugManager.Companion.getInstance().i("KeepAliveSenderRunnable:: 접속 유지 명령 전송");
                        }
                    }
                }

                // This wait also paces the loop while disconnected; terminate's notify cuts it
                // short.
                synchronized (lock) {
                    lock.wait(intervalMillis);
                }
            } catch (Exception e) {
                DebugManager.Companion.getInstance().e("KeepAliveSenderRunnable 에러 -> %s", e.getMessage());
                e.printStackTrace();
            }
        }

        EventBus.getDefault().unregister(this);
        DebugManager.Companion.getInstance().i("KeepAliveSenderRunnable::종료");
    }

    public void terminate() {
        running = false;

        synchronized (lock) {
            lock.notify();
        }
    }
}
