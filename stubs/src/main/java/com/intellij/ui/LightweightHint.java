// Stand-in for the IntelliJ Platform's LightweightHint: a small hint around a component, shown by the HintManager.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public class LightweightHint {
    private final JComponent myComponent;
    private boolean myVisible;

    public LightweightHint(@NotNull JComponent component) { myComponent = component; }

    public @NotNull JComponent getComponent() { return myComponent; }

    public boolean isVisible() { return myVisible; }

    public void setVisible(boolean visible) { myVisible = visible; }

    public void hide() {
        myVisible = false;
        myComponent.setVisible(false);
    }
}
