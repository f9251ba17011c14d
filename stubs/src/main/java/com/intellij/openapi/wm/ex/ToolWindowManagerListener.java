// Stand-in for the IntelliJ Platform's ToolWindowManagerListener: tool windows registered, shown, hidden, activated.
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

import java.util.EventListener;
import java.util.List;

public interface ToolWindowManagerListener extends EventListener {
    Topic<ToolWindowManagerListener> TOPIC = new Topic<>("tool window events", ToolWindowManagerListener.class);

    default void toolWindowsRegistered(@NotNull List<String> ids, @NotNull ToolWindowManager toolWindowManager) {
    }

    default void toolWindowUnregistered(@NotNull String id, @NotNull ToolWindow toolWindow) {
    }

    default void toolWindowShown(@NotNull ToolWindow toolWindow) {
    }

    default void stateChanged(@NotNull ToolWindowManager toolWindowManager) {
    }

    default void stateChanged(@NotNull ToolWindowManager toolWindowManager, @NotNull ToolWindowManagerEventType changeType) {
        stateChanged(toolWindowManager);
    }

    default void stateChanged(@NotNull ToolWindowManager toolWindowManager, @NotNull ToolWindow toolWindow,
                              @NotNull ToolWindowManagerEventType changeType) {
        stateChanged(toolWindowManager, changeType);
    }

    enum ToolWindowManagerEventType {
        ActivateToolWindow, HideToolWindow, RegisterToolWindow, SetContentUiType, SetLayout, SetShowStripeButton,
        SetSideTool, SetSideToolAndAnchor, SetToolWindowAnchor, SetToolWindowAutoHide, SetToolWindowType,
        SetVisibleOnLargeStripe, ShowToolWindow, UnregisterToolWindow, ToolWindowAvailable, ToolWindowUnavailable,
        MovedOrResized
    }
}
