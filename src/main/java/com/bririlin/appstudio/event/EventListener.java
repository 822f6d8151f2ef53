package com.bririlin.appstudio.event;

/**
 * Receives the events it was registered for with {@link EventCentre}, always on the main thread.
 */
public interface EventListener {

	/**
	 * May register or unregister listeners; a removal also applies to the current delivery.
	 */
	void handleEvent(Event event);
}
