/*
 * Checks the boot-time chain under Robolectric: a boot-completed broadcast to
 * ServiceAutoStartReceiver must start LogServiceActivity once, running that service must leave one
 * repeating alarm aimed at ObviRoScheduledReceiver, and firing that alarm must reach a
 * BroadCastEventsProducer listener as one ALARM event. A single test walks the stages in order
 * because each stage feeds the next. The intent the receiver started is the one the service is
 * built from, and the alarm the service scheduled is the one that is fired.
 */
package org.obviro.droidioiopad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obviro.components.ObviRoScheduledReceiver;
import org.obviro.events.BroadCastEvents;
import org.obviro.events.BroadCastEventsListener;
import org.obviro.events.BroadCastEventsProducer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Boot broadcast -> LogServiceActivity (once) -> repeating alarm -> ALARM broadcast event.
 */
@RunWith(RobolectricTestRunner.class)
public class BootTest {

	@Test
	public void bootStartsServiceOnceWhichSchedulesTheAlarmEvent() {
		Application app = RuntimeEnvironment.getApplication();
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);

		new ServiceAutoStartReceiver().onReceive(app, boot);
		// getNextStartedService pops the intent from the shadow's queue, so the null check after
		// the second broadcast sees only what that broadcast started.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LogServiceActivity.class.getName(), started.getComponent().getClassName());

		// while the service runs, another boot broadcast starts nothing
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		// The shadow ActivityManager now lists LogServiceActivity as running. This list is the
		// only difference between the first receiver call and the second.
		running.service = new ComponentName(app, LogServiceActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		new ServiceAutoStartReceiver().onReceive(app, boot);
		assertNull(shadowOf(app).getNextStartedService());

		// The service is built from the exact intent the receiver started. startCommand(0, 1)
		// passes flags 0 and start id 1 after create, and the alarm checks follow these two
		// lifecycle calls.
		ServiceController<LogServiceActivity> service = Robolectric.buildService(LogServiceActivity.class, started)
				.create().startCommand(0, 1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Exactly one scheduled alarm is allowed: none or a second one fails here.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		long interval = app.getResources().getInteger(R.integer.scheduled_sender_interval);
		// The expected interval is read from the resource at run time rather than written into the
		// test.
		assertEquals(interval, alarm.getIntervalMs());
		// The alarm's PendingIntent is read back through its shadow to check that its saved intent
		// names ObviRoScheduledReceiver as an explicit component.
		assertEquals(ObviRoScheduledReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		final List<BroadCastEvents> received = new ArrayList<BroadCastEvents>();
		// The listener is built for the ALARM action and only collects what it is handed. received
		// is final so that the anonymous class can add to it.
		BroadCastEventsListener listener = new BroadCastEventsListener(BroadCastEvents.EVENT_ACTION_ALARM) {
			@Override
			public void broadCastEventFired(BroadCastEvents broadCastEvents) {
				received.add(broadCastEvents);
			}
		};
		// The listener is registered through a static method on the producer. The finally block
		// therefore removes it, so it does not outlive this test.
		BroadCastEventsProducer.addBroadCastEventsListener(listener);
		try {
			// the alarm's broadcast reaches the receiver the manifest registers
			alarms.fireAlarm(alarm);
			// Delivery of the fired broadcast is queued on the main looper. Idling the looper runs
			// the receiver before the event count is checked.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			BroadCastEventsProducer.removeBroadCastEventsListener(listener);
			// The service is destroyed in the finally block too, so a failed fire still ends it.
			service.destroy();
		}
		// Exactly one event must arrive, and it must carry action content.
		assertEquals(1, received.size());
		assertNotNull(received.get(0).getEventActionContent());
	}
}
