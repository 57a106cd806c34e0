/*
 * Waits on its own thread for a ChangeSavedEvent from EventBus, polling once a second, and posts a
 * ResendRequestEvent if none arrives within maxTryCount polls. The event thread sets saved and the
 * loop reads it; terminate stops the loop from any thread.
 */
package app.britevio.util;

import com.zalnozo.britevio.global.Application;
import com.torvalor.util.Logger;

import de.greenrobot.event.EventBus;
import event.ChangeSavedEvent;
import event.ResendRequestEvent;

public class ChangesChecker implements Runnable {
    public final Logger logger;
    public final long waitMillis = 1000L;
    public int maxTryCount, tryCount;
    public boolean running = true;
    public boolean saved = false;
    public final Object lock = new Object();

    public ChangesChecker(int maxTryCount) {
        this.maxTryCount = maxTryCount;
        logger = Application.getInstance().logger;
        tryCount = 0;
    }

    /**
     * EventBus calls this on a background thread; nothing wakes the loop here, so it sees the flag
     * on its next pass, up to one second later.
     */
    public void onEventBackgroundThread(ChangeSavedEvent e) {
        saved = true;

        logger.i("변경 사항 저장 성공 메시지 수신");
    }

    @Override
    public void run() {
        logger.i("ChangesCheckerRunnable::시작");
        // Events posted before run registers are not seen.
        EventBus.getDefault().register(this);

        while (running) {
            try {
                if (saved) {
                    logger.i("저장 성공으로 인식");
                    terminate();
                } else {
                    tryCount += 1;
                    logger.i("tryCount=%d/maxTryCount=%d", tryCount, maxTryCount);
                    // With maxTryCount 3, passes 1 to 3 each wait a second and pass 4 posts the
                    // resend, about three seconds after start.
                    if (tryCount > maxTryCount) {
                        logger.i("실패로 인식 -> 재시도");
                        EventBus.getDefault().post(new ResendRequestEvent());
                        terminate();
                    } else {
                        synchronized (lock) {
                            lock.wait(waitMillis);
                        }
                    }
                }
            } catch (Exception e) {
                logger.e("ChangesCheckerRunnable 에러 -> %s", e.getMessage());
                e.printStackTrace();
            }
        }

        EventBus.getDefault().unregister(this);
        logger.i("ChangesCheckerRunnable::종료");
    }

    public void terminate() {
        running = false;

        synchronized (lock) {
            // Wakes a pending wait so the loop ends at once instead of after the rest of the
            // second.
            lock.notify();
        }
    }
}
