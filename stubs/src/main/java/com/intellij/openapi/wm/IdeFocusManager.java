// Stand-in for the IntelliJ Platform's IdeFocusManager: asks Swing to focus components.
package com.intellij.openapi.wm;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ActionCallback;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import javax.swing.SwingUtilities;

public abstract class IdeFocusManager {
    public static @NotNull IdeFocusManager getInstance(@Nullable Project project) {
        return ApplicationManager.getApplication().getService(Impl.class);
    }

    public static @NotNull IdeFocusManager getGlobalInstance() {
        return getInstance(null);
    }

    public abstract @NotNull ActionCallback requestFocus(@NotNull Component c, boolean forced);

    public abstract @Nullable Component getFocusOwner();

    public abstract void doWhenFocusSettlesDown(@NotNull Runnable runnable);

    @Service(Service.Level.APP)
    public static final class Impl extends IdeFocusManager {
        @Override
        public @NotNull ActionCallback requestFocus(@NotNull Component c, boolean forced) {
            return c.requestFocusInWindow() ? ActionCallback.DONE : ActionCallback.REJECTED;
        }

        @Override
        public @Nullable Component getFocusOwner() {
            return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        }

        @Override
        public void doWhenFocusSettlesDown(@NotNull Runnable runnable) {
            // Only queues the runnable on the Swing event thread, unlike the IntelliJ Platform,
            // which waits until pending focus requests are done.
            SwingUtilities.invokeLater(runnable);
        }
    }
}
