// Stand-in for the IntelliJ Platform's PopupUtil: where to show a popup for an action.
package com.intellij.openapi.ui.popup.util;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.ui.popup.JBPopup;
import org.jetbrains.annotations.NotNull;

import java.awt.Component;
import java.awt.event.InputEvent;

public final class PopupUtil {
    private PopupUtil() { }

    /** Shows the popup under the component the action's event came from, or where the data context points. */
    public static void showForActionButtonEvent(@NotNull JBPopup popup, @NotNull AnActionEvent e) {
        InputEvent inputEvent = e.getInputEvent();
        Component source = inputEvent == null ? null : inputEvent.getComponent();
        if (source != null) popup.showUnderneathOf(source);
        else popup.showInBestPositionFor(e.getDataContext());
    }
}
