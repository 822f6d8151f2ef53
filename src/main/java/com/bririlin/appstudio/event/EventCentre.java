package com.bririlin.appstudio.event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application's event bus. Listeners register for event types; {@link #send(String, Bundle)}
 * delivers an event to every listener of its type on the main thread: at once when sent from the
 * main thread, otherwise posted to the main looper.
 * <p>
 * The registry is static, so every EventCentre instance (the framework's and the app's subclass)
 * reaches the same listeners. A listener may register or unregister while an event is being
 * delivered: delivery walks a copy of the listener list and skips listeners removed meanwhile.
 */
public class EventCentre {

	/**
	 * Event type to its listeners in registration order. Every access synchronizes on this map.
	 */
	private static final Map<String, List<EventListener>> sListeners = new HashMap<String, List<EventListener>>();

	private static Handler sMainHandler;

	/**
	 * Registers the listener for each of the given event types. Registering the same listener
	 * twice for a type has no further effect.
	 */
	public void registerEventListener(EventListener listener, String... eventTypes) {
		// A null listener or type array registers nothing.
		if (listener == null || eventTypes == null) {
			return;
		}
		synchronized (sListeners) {
			for (String type : eventTypes) {
				List<EventListener> listeners = sListeners.get(type);
				if (listeners == null) {
					listeners = new ArrayList<EventListener>();
					sListeners.put(type, listeners);
				}
				if (!listeners.contains(listener)) {
					listeners.add(listener);
				}
			}
		}
	}

	/**
	 * Unregisters the listener from one event type.
	 */
	public void unregisterEventListener(String eventType, EventListener listener) {
		synchronized (sListeners) {
			List<EventListener> listeners = sListeners.get(eventType);
			if (listeners != null) {
				// List.remove removes the first equal entry only. Registration keeps at most one
				// per type, so that is enough.
				listeners.remove(listener);
			}
		}
	}

	/**
	 * Unregisters the listener from every event type.
	 */
	public void unregisterEventListener(EventListener listener) {
		synchronized (sListeners) {
			for (List<EventListener> listeners : sListeners.values()) {
				listeners.remove(listener);
			}
		}
	}

	/**
	 * Unregisters every listener, when the application ends.
	 */
	public void unregisterAllEventListeners() {
		synchronized (sListeners) {
			sListeners.clear();
		}
	}

	public void send(String eventType) {
		send(eventType, null);
	}

	/**
	 * Sends an event of the given type with the given properties (may be null).
	 */
	public void send(String eventType, Bundle properties) {
		final Event event = new Event(eventType, properties);
		// Comparing loopers tells whether this is the main thread. There the listeners run before
		// send returns.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			deliver(event);
		} else {
			// Delivery happens later, and the listener list is read when the post runs, not when
			// send is called.
			getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					deliver(event);
				}
			});
		}
	}

	/**
	 * Created on first use. The method is synchronized so that two threads don't create two
	 * handlers.
	 */
	private static synchronized Handler getMainHandler() {
		if (sMainHandler == null) {
			sMainHandler = new Handler(Looper.getMainLooper());
		}
		return sMainHandler;
	}

	private static void deliver(Event event) {
		List<EventListener> copy;
		synchronized (sListeners) {
			List<EventListener> listeners = sListeners.get(event.getType());
			if (listeners == null || listeners.isEmpty()) {
				return;
			}
			// Listeners are called outside the lock, on this copy, so they can change
			// registrations. A listener added during delivery is not in the copy and gets only
			// later events.
			copy = new ArrayList<EventListener>(listeners);
		}
		for (EventListener listener : copy) {
			// Checked again before each call, so a listener removed earlier in this delivery is
			// skipped.
			if (isRegistered(event.getType(), listener)) {
				listener.handleEvent(event);
			}
		}
	}

	private static boolean isRegistered(String eventType, EventListener listener) {
		synchronized (sListeners) {
			List<EventListener> listeners = sListeners.get(eventType);
			return listeners != null && listeners.contains(listener);
		}
	}
}
