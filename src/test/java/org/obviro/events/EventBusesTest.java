/*
 * Checks five event buses that each keep their listeners in static producer lists. Most buses
 * filter by a type string, the broadcast bus filters by an action, and the timer bus filters by a
 * timer id and event. The first test registers one matching and one non-matching listener per bus
 * (three on the timer bus), fires one event on each, and compares the recorded deliveries in
 * order. The second test registers two listeners per bus that remove themselves during delivery.
 * The After method empties every bus so that no listener outlives its test.
 */
package org.obviro.events;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obviro.dtos.SocketDto;
import org.obviro.dtos.TimerDto;
import org.robolectric.RobolectricTestRunner;

/**
 * Each bus delivers an event only to the listeners registered for its type (action, or
 * timer id and event).
 */
@RunWith(RobolectricTestRunner.class)
public class EventBusesTest {

    /**
     * Records each delivery in arrival order, and the assertions compare against that order.
     */
    private final List<String> _got = new ArrayList<String>();

    @After
    public void clearBuses() {
        // Listeners are added and removed through static methods, so without this clean-up,
        // listeners from one test would receive the next test's events.
        SocketEventsProducer.removeSocketEventsListeners();
        ObviRoEventsProducer.removeObviRoEventsListeners();
        BroadCastEventsProducer.removeBroadCastEventsListeners();
        BinaryEventsProducer.removeBinaryEventsListeners();
        GenericTimerEventsProducer.removeGenericTimerEventsListeners();
    }

    private static TimerDto timerDto(String id, String event) {
        TimerDto timerDto = new TimerDto();
        timerDto.setTimerId(id);
        timerDto.setTimerEvent(event);
        return timerDto;
    }

    @Test
    public void eventsReachOnlyListenersOfTheirType() {
        // Listeners compare this object by identity, so "true" in a record shows the same
        // SocketDto instance reached the listener.
        final SocketDto socketDto = new SocketDto();
        for (final String type : new String[] {SocketEvents.SOCKET_EVENT_TYPE_BIN_SERVER, SocketEvents.SOCKET_EVENT_TYPE_BIN_SENDER}) {
            SocketEventsProducer.addSocketEventsListener(new SocketEventsListener(type) {
                @Override
                public void socketEventFired(SocketEvents e) {
                    _got.add(type + ":" + e.getSocketEvent() + ":" + (e.getSocketDto() == socketDto));
                }
            });
        }
        for (final String type : new String[] {ObviRoEvents.OBVIRO_EVENT_TYPE_SOCKET_SETTINGS, ObviRoEvents.OBVIRO_EVENT_TYPE_TRIM_SETTINGS}) {
            ObviRoEventsProducer.addObviRoEventsListener(new ObviRoEventsListener(type) {
                @Override
                public void obviRoEventFired(ObviRoEvents e) {
                    _got.add(type + ":" + e.getObviRoEvent());
                }
            });
        }
        for (final String action : new String[] {BroadCastEvents.EVENT_ACTION_ALARM, BroadCastEvents.EVENT_ACTION_COMMAND}) {
            BroadCastEventsProducer.addBroadCastEventsListener(new BroadCastEventsListener(action) {
                @Override
                public void broadCastEventFired(BroadCastEvents e) {
                    _got.add(action + ":" + e.getEventActionContent());
                }
            });
        }
        // "TYPE_OTHER" matches no event fired below, so this listener must stay silent.
        for (final String type : new String[] {BinaryEvents.BINARY_EVENT_TYPE_CAMERA, "TYPE_OTHER"}) {
            BinaryEventsProducer.addBinaryEventsListener(new BinaryEventsListener(type) {
                @Override
                public void binaryEventFired(BinaryEvents e) {
                    _got.add(type + ":" + e.getBinaryEvent() + ":" + (e.getSocketDto() == socketDto));
                }
            });
        }
        // same id with another event, and another id with the same event, are both skipped
        for (final TimerDto filter : new TimerDto[] {timerDto("T1", GenericTimerEvents.EVENT_TIMER_TICK),
                timerDto("T1", GenericTimerEvents.EVENT_TIMER_FINISH), timerDto("T2", GenericTimerEvents.EVENT_TIMER_TICK)}) {
            // The filter TimerDto is given to the listener's constructor, and the notified
            // TimerDto reaches a listener only when both its id and its event match.
            GenericTimerEventsProducer.addGenericTimerEventsListener(new GenericTimerEventsListener(filter) {
                @Override
                public void genericTimerEventFired(GenericTimerEvents e) {
                    _got.add(filter.getTimerId() + ":" + e.getTimerDto().getTimerEvent());
                }
            });
        }

        SocketEvents.notifySocketEventsListeners(socketDto, SocketEvents.SOCKET_EVENT_TYPE_BIN_SERVER, SocketEvents.SOCKET_EVENT_BIN_SERVER_LISTENING);
        ObviRoEvents.notifyObviRoEventsListeners(ObviRoEvents.OBVIRO_EVENT_TYPE_SOCKET_SETTINGS, ObviRoEvents.OBVIRO_EVENT_SAVE_SETTINGS);
        // The broadcast and timer buses are notified through static methods on their listener
        // classes, while the other buses are notified through their events classes.
        BroadCastEventsListener.notifyBroadCastEventsListeners(BroadCastEvents.EVENT_ACTION_ALARM, "wake");
        BinaryEvents.notifyBinaryEventsListeners(socketDto, BinaryEvents.BINARY_EVENT_TYPE_CAMERA, "FRAME");
        GenericTimerEventsListener.notifyGenericTimerEventsListeners(timerDto("T1", GenericTimerEvents.EVENT_TIMER_TICK));

        // There is exactly one record per bus, in the order the buses were notified, so every
        // non-matching listener got nothing. The records also fix the text of the constants, for
        // example the BIN_SERVER type is "BIN_TYPE_SERVER".
        assertEquals(Arrays.asList("BIN_TYPE_SERVER:BIN_SERVER_LISTENING:true", "SOCKET_SETTINGS:SAVE_SETTINGS",
                "ALARM:wake", "TYPE_CAMERA:FRAME:true", "T1:TIMER_TICK"), _got);
    }

    /** A listener that removes itself while it is told leaves the next listener its event, on each bus. */
    @Test
    public void aListenerRemovingItselfLeavesTheNextItsEvent() {
        // Each bus receives its "first" listener before its "second", and that registration order
        // is the order the expected list requires.
        for (final String name : new String[] {"first", "second"}) {
            SocketEventsProducer.addSocketEventsListener(new SocketEventsListener("TYPE") {
                @Override
                public void socketEventFired(SocketEvents e) {
                    // Removing a listener while the bus is dispatching must neither throw nor make
                    // the bus skip the listener registered after it.
                    SocketEventsProducer.removeSocketEventsListener(this);
                    _got.add("socket:" + name);
                }
            });
            ObviRoEventsProducer.addObviRoEventsListener(new ObviRoEventsListener("TYPE") {
                @Override
                public void obviRoEventFired(ObviRoEvents e) {
                    ObviRoEventsProducer.removeObviRoEventsListener(this);
                    _got.add("obviro:" + name);
                }
            });
            BroadCastEventsProducer.addBroadCastEventsListener(new BroadCastEventsListener("TYPE") {
                @Override
                public void broadCastEventFired(BroadCastEvents e) {
                    BroadCastEventsProducer.removeBroadCastEventsListener(this);
                    _got.add("broadcast:" + name);
                }
            });
            BinaryEventsProducer.addBinaryEventsListener(new BinaryEventsListener("TYPE") {
                @Override
                public void binaryEventFired(BinaryEvents e) {
                    BinaryEventsProducer.removeBinaryEventsListener(this);
                    _got.add("binary:" + name);
                }
            });
            GenericTimerEventsProducer.addGenericTimerEventsListener(new GenericTimerEventsListener(timerDto("T", "TICK")) {
                @Override
                public void genericTimerEventFired(GenericTimerEvents e) {
                    GenericTimerEventsProducer.removeGenericTimerEventsListener(this);
                    _got.add("timer:" + name);
                }
            });
        }

        // A new SocketDto is passed here because only the delivery order is checked, not the
        // object's identity.
        SocketEvents.notifySocketEventsListeners(new SocketDto(), "TYPE", "EVENT");
        ObviRoEvents.notifyObviRoEventsListeners("TYPE", "EVENT");
        BroadCastEventsListener.notifyBroadCastEventsListeners("TYPE", "EVENT");
        BinaryEvents.notifyBinaryEventsListeners(new SocketDto(), "TYPE", "EVENT");
        GenericTimerEventsListener.notifyGenericTimerEventsListeners(timerDto("T", "TICK"));

        // Both listeners on every bus are recorded in registration order, which shows that a
        // self-removal does not cost the next listener its event.
        assertEquals(Arrays.asList("socket:first", "socket:second", "obviro:first", "obviro:second",
                "broadcast:first", "broadcast:second", "binary:first", "binary:second", "timer:first", "timer:second"), _got);
    }
}
