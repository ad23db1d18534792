/*
 * Drives ObviRoGenericTimer and ObviRoSerialTimer on Robolectric's main looper, moving its clock
 * with idleFor so no real waiting is needed. Generic timer events are collected by one listener
 * per event name, serial timer callbacks by one listener placed in both
 * ComponentsInterfaceProducer slots. Both record into _got, and clear resets the static
 * registrations after each test.
 */
package org.obviro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obviro.components.interfaces.ComponentsInterfaceListener;
import org.obviro.components.interfaces.ComponentsInterfaceProducer;
import org.obviro.dtos.TimerDto;
import org.obviro.events.GenericTimerEvents;
import org.obviro.events.GenericTimerEventsListener;
import org.obviro.events.GenericTimerEventsProducer;
import org.robolectric.RobolectricTestRunner;

/**
 * The generic timer reports through the timer events bus, the serial timer through the
 * components interface slots.
 */
@RunWith(RobolectricTestRunner.class)
public class TimersTest {

    private final List<String> _got = new ArrayList<String>();

    @After
    public void clear() {
        GenericTimerEventsProducer.removeGenericTimerEventsListeners();
        // Null empties the static slots so this test's listener does not receive a later test's
        // timer callbacks.
        ComponentsInterfaceProducer.setOnSerialTimerTickInterfaceListener(null);
        ComponentsInterfaceProducer.setOnSerialTimerFinishInterfaceListener(null);
    }

    private static void idleFor(long millis) {
        // Runs the tasks that fall due on the main looper while moving its clock forward by the
        // given time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static TimerDto timerDto(String event) {
        TimerDto timerDto = new TimerDto();
        timerDto.setTimerId("timer");
        timerDto.setTimerEvent(event);
        // 1000 ms with a 300 ms interval, so the timer finishes well within the 2000 ms the tests
        // idle.
        timerDto.setMillisInFuture(1000);
        timerDto.setCountDownInterval(300);
        return timerDto;
    }

    @Test
    public void genericTimerFiresTickFinishAndCancelled() {
        for (String event : new String[] {GenericTimerEvents.EVENT_TIMER_TICK, GenericTimerEvents.EVENT_TIMER_FINISH,
                GenericTimerEvents.EVENT_TIMER_CANCELLED}) {
            // One listener per event name, each built with a DTO set to that name; the fired DTO's
            // event is what gets recorded.
            GenericTimerEventsProducer.addGenericTimerEventsListener(new GenericTimerEventsListener(timerDto(event)) {
                @Override
                public void genericTimerEventFired(GenericTimerEvents e) {
                    _got.add(e.getTimerDto().getTimerEvent());
                }
            });
        }

        new ObviRoGenericTimer(timerDto(GenericTimerEvents.EVENT_TIMER_STANDBY)).startGenericTimer();
        idleFor(2000);
        int n = _got.size();
        // The tick count is left open: at least one tick, and every entry but the last two is a
        // tick.
        assertTrue(_got.toString(), n >= 3 && _got.subList(0, n - 2).stream().allMatch(GenericTimerEvents.EVENT_TIMER_TICK::equals));
        assertEquals(Arrays.asList("TIMER_FINISH", "TIMER_CANCELLED"), _got.subList(n - 2, n));

        // cancelled by the caller: no tick or finish after the cancel
        _got.clear();
        ObviRoGenericTimer timer = new ObviRoGenericTimer(timerDto(GenericTimerEvents.EVENT_TIMER_STANDBY));
        timer.startGenericTimer();
        // After 100 ms exactly one tick has fired, and the cancel must stop every later tick or
        // finish.
        idleFor(100);
        timer.cancelGenericTimer();
        idleFor(2000);
        assertEquals(Arrays.asList("TIMER_TICK", "TIMER_CANCELLED"), _got);

        // another timer built while this one runs keeps its own DTO
        _got.clear();
        new ObviRoGenericTimer(timerDto(GenericTimerEvents.EVENT_TIMER_STANDBY)).startGenericTimer();
        TimerDto other = timerDto(GenericTimerEvents.EVENT_TIMER_STANDBY);
        other.setTimerId("other");
        // Built but never started; the first timer must still end with its own events.
        new ObviRoGenericTimer(other);
        idleFor(2000);
        // Math.max keeps subList in range when fewer than two events came, so the assertion fails
        // instead of throwing.
        assertEquals(Arrays.asList("TIMER_FINISH", "TIMER_CANCELLED"), _got.subList(Math.max(0, _got.size() - 2), _got.size()));
    }

    @Test
    public void serialTimerCallsTickAndFinishListeners() {
        ComponentsInterfaceListener listener = new ComponentsInterfaceListener() {
            @Override
            public void onSerialTimerTick(long millisUntilFinished) {
                _got.add("tick");
            }

            @Override
            public void onSerialTimerFinish() {
                _got.add("finish");
            }
        };
        ComponentsInterfaceProducer.setOnSerialTimerTickInterfaceListener(listener);
        ComponentsInterfaceProducer.setOnSerialTimerFinishInterfaceListener(listener);

        // Same 1000 ms total and 300 ms interval as the generic timer's DTO.
        ObviRoSerialTimer timer = new ObviRoSerialTimer(1000, 300);
        timer.startSerialTimer();
        idleFor(2000);

        int n = _got.size();
        assertTrue(_got.toString(), n >= 2 && "tick".equals(_got.get(0)));
        assertEquals("finish", _got.get(n - 1));
        // Once finished, the timer reports the stopped status.
        assertEquals(ObviRoSerialTimer.TIMER_STATUS_STOPPED, timer.getTimerStatus());
    }
}
