/*
 * Picks the action bar mode from the application's navigation bar visibility setting.
 */
package com.bririlin.appstudio.constants;

import com.bririlin.appstudio.AppStudioCoreApplication;
import com.bririlin.appstudio.util.VariableConstants;

public enum ActionBarOptions {

    INTERACTIVE("interactive"),
    SHOW ("show"),
    HIDE("hide");

    private String name;

    ActionBarOptions (String name) {
        this.name = name;
    }

    /**
     * Compares the setting exactly against "show" and "hide"; any other string, such as "Show" or
     * an empty one, falls through to INTERACTIVE.
     */
    static public ActionBarOptions getActionBarOption() {
        ActionBarOptions option;
        VariableConstants variableConstants = AppStudioCoreApplication.sInstance.getVariableConstants();

        if (variableConstants.getNavBarVisibility().equals(SHOW.name)) {
            option = SHOW;
        } else if (variableConstants.getNavBarVisibility().equals(HIDE.name)) {
            option = HIDE;
        } else {
            option = INTERACTIVE;
        }

        return option;
    }
}
