// Stand-in for the IntelliJ Platform's CustomComponentAction: an action shown in a toolbar as its own component.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public interface CustomComponentAction {
    Key<JComponent> COMPONENT_KEY = Key.create("customComponent");

    @NotNull JComponent createCustomComponent(@NotNull Presentation presentation, @NotNull String place);

    default void updateCustomComponent(@NotNull JComponent component, @NotNull Presentation presentation) {
    }
}
