// Stand-in for the IntelliJ Platform's content factory.
package com.intellij.ui.content.impl;

import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ContentFactoryImpl implements ContentFactory {
    @Override
    public @NotNull Content createContent(@Nullable JComponent component, @Nullable String displayName, boolean isLockable) {
        // isLockable is dropped here, while the platform's factory keeps it on the content.
        return new ContentImpl(component == null ? new JPanel() : component, displayName);
    }
}
