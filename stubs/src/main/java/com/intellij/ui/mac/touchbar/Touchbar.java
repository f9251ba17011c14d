// Stand-in for the IntelliJ Platform's Touchbar: the Mac Touch Bar (there is none here).
package com.intellij.ui.mac.touchbar;

import javax.swing.JButton;
import javax.swing.JComponent;
import java.util.Collection;

public final class Touchbar {
    private Touchbar() { }

    /**
     * Does nothing here, whereas the platform shows the buttons on the Touch Bar of a Mac that has
     * one.
     */
    public static void setButtonActions(JComponent component, Collection<? extends JButton> buttons,
                                        Collection<? extends JButton> principal, JButton defaultButton) { }
}
