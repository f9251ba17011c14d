// Stand-in for the IntelliJ Platform's UISettings: appearance settings (the defaults here).
package com.intellij.ide.ui;

public class UISettings {
    private static final UISettings INSTANCE = new UISettings();
    private boolean myCompactMode;

    public static UISettings getInstance() { return INSTANCE; }

    public boolean getCompactMode() { return myCompactMode; }

    public void setCompactMode(boolean compactMode) { myCompactMode = compactMode; }
}
