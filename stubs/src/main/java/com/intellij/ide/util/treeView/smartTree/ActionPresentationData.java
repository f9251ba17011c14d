// Stand-in for the IntelliJ Platform's ActionPresentationData.
package com.intellij.ide.util.treeView.smartTree;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public class ActionPresentationData implements ActionPresentation {
    private final String text;
    private final String description;
    private final Icon icon;

    public ActionPresentationData(@NotNull String text, @Nullable String description, @Nullable Icon icon) {
        this.text = text;
        this.description = description;
        this.icon = icon;
    }

    @Override
    public @NotNull String getText() {
        return text;
    }

    @Override
    public @Nullable String getDescription() {
        return description;
    }

    @Override
    public @Nullable Icon getIcon() {
        return icon;
    }
}
