// Stand-in for the IntelliJ Platform's LafManager: the look and feel in use (the Swing one set at start).
package com.intellij.ide.ui;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

public class LafManager {
    private static final LafManager INSTANCE = new LafManager();

    public static LafManager getInstance() { return INSTANCE; }

    public LookAndFeel getCurrentLookAndFeel() { return UIManager.getLookAndFeel(); }
}
