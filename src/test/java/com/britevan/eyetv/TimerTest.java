/*
 * Checks Timer's repeat rule on the main looper. The callback's return value decides whether it
 * fires again, and a stopTimer call inside the callback overrides a true return. Five seconds of
 * looper time is far more than three 100 ms intervals, so the counts show when firing stopped, not
 * a lack of time.
 */
package com.britevan.eyetv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class TimerTest {

    private int mTicks;

    @Test
    public void repeatsWhileTheCallbackReturnsTrue() {
        mTicks = 0;
        Timer timer = new Timer(new Timer.TimerCallback() {
            @Override
            public boolean OnTimer(Timer t) {
                // With the pre-increment the callback returns true at 1 and 2 and false at 3, so
                // it runs exactly three times.
                return ++mTicks < 3;
            }
        }, 100);
        timer.startTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(3, mTicks);
    }

    @Test
    public void stopTimerInsideTheCallbackWins() {
        mTicks = 0;
        Timer timer = new Timer(new Timer.TimerCallback() {
            @Override
            public boolean OnTimer(Timer t) {
                mTicks++;
                // The stop comes before returning true, and only one tick follows, so the stop
                // wins.
                t.stopTimer();
                return true;
            }
        }, 100);
        timer.startTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, mTicks);
    }
}
