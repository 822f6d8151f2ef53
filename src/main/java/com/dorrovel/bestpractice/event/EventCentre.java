package com.dorrovel.bestpractice.event;

/**
 * Subclass that lets callers pass the event name first.
 */
public class EventCentre extends com.bririlin.appstudio.event.EventCentre {
  // takes the BestPractice listener type, with the event name first
  public void registerEventListener(String eventName, EventListener listener) {
    // Swaps the order to match the superclass, which takes the listener first.
    super.registerEventListener(listener, eventName);
  }
}
