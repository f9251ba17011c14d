// Stand-in for the IntelliJ Platform's ActionPlaces: names of the places an action is shown in.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

public abstract class ActionPlaces {
    public static final String UNKNOWN = "unknown";
    public static final String MAIN_MENU = "MainMenu";
    public static final String EDITOR_TOOLBAR = "EditorToolbar";
    public static final String PROJECT_VIEW_POPUP = "ProjectViewPopup";
    public static final String POPUP = "popup";
    private static final String POPUP_PREFIX = "popup@";

    public static boolean isPopupPlace(@NotNull String place) {
        // Any place ending in Popup counts here, where the platform checks a fixed list of popup
        // places.
        return place.equals(POPUP) || place.startsWith(POPUP_PREFIX) || place.endsWith("Popup");
    }

    public static @NotNull String getPopupPlace(@NotNull String place) {
        return isPopupPlace(place) ? place : POPUP_PREFIX + place;
    }

    public static @NotNull String getActionGroupPopupPlace(@NotNull String actionId) {
        return getPopupPlace(actionId);
    }
}
