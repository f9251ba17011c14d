// Stand-in for the IntelliJ Platform's InspectionProfileEntry: an inspection's names, description and default level.
package com.intellij.codeInspection;

import com.intellij.codeHighlighting.HighlightDisplayLevel;

import javax.swing.JComponent;

public abstract class InspectionProfileEntry {
    public String getGroupDisplayName() {
        return "";
    }

    public String getDisplayName() {
        return getShortName();
    }

    /** The inspection's id: the class name without an Inspection suffix. */
    public String getShortName() {
        String name = getClass().getSimpleName();
        return name.endsWith("Inspection") ? name.substring(0, name.length() - "Inspection".length()) : name;
    }

    public String getStaticDescription() {
        return null;
    }

    public boolean isEnabledByDefault() {
        return true;
    }

    public HighlightDisplayLevel getDefaultLevel() {
        return HighlightDisplayLevel.WARNING;
    }

    public JComponent createOptionsPanel() {
        return null;
    }
}
