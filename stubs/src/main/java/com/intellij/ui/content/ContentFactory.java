// Stand-in for the IntelliJ Platform's ContentFactory.
package com.intellij.ui.content;

import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public interface ContentFactory {
    static @NotNull ContentFactory getInstance() {
        return ApplicationManager.getApplication().getService(ContentFactory.class);
    }

    @NotNull Content createContent(@Nullable JComponent component, @Nullable String displayName, boolean isLockable);
}
