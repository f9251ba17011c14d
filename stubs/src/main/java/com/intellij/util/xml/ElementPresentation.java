// Stand-in for the IntelliJ Platform's DOM ElementPresentation: how a DOM element is shown (name, type, icon).
package com.intellij.util.xml;

import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public abstract class ElementPresentation {
    public abstract @Nullable String getElementName();

    public abstract @Nullable String getTypeName();

    public @Nullable Icon getIcon() {
        return null;
    }
}
