// Stand-in for the IntelliJ Platform's LineMarkerProviderDescriptor: a line marker provider with a name and icon.
package com.intellij.codeInsight.daemon;

import javax.swing.Icon;

public abstract class LineMarkerProviderDescriptor implements LineMarkerProvider {
    public String getName() {
        return null;
    }

    public Icon getIcon() {
        return null;
    }

    public boolean isEnabledByDefault() {
        return true;
    }
}
