/*
 * Marker subtype of the appstudio event listener that declares no members of its own.
 */
package com.dorrovel.bestpractice.event;

public interface EventListener extends com.bririlin.appstudio.event.EventListener {
}
