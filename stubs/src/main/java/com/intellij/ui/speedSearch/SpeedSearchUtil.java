// Stand-in for the IntelliJ Platform's SpeedSearchUtil: appends text to a renderer (speed search matches are not highlighted here).
package com.intellij.ui.speedSearch;

import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public final class SpeedSearchUtil {
    private SpeedSearchUtil() { }

    /**
     * The component and the selected flag are ignored, so the whole text gets the given
     * attributes.
     */
    public static void appendFragmentsForSpeedSearch(@NotNull JComponent speedSearchEnabledComponent, @NotNull String text,
                                                     @NotNull SimpleTextAttributes attributes, boolean selected,
                                                     @NotNull SimpleColoredComponent simpleColoredComponent) {
        simpleColoredComponent.append(text, attributes);
    }

    public static void appendColoredFragmentForMatcher(@NotNull String text, @NotNull SimpleColoredComponent component,
                                                       @NotNull SimpleTextAttributes attributes, Object matcher, java.awt.Color selectedBg, boolean selected) {
        component.append(text, attributes);
    }
}
