package com.bririlin.appstudio.util;

/**
 * Told when an entry of the left (drawer) menu wants the drawer closed.
 */
public interface OnCloseLeftMenuListener {
	public void notifyCloseLeftMenu();
}
