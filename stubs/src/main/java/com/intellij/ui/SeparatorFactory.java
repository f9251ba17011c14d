// Stand-in for the IntelliJ Platform's SeparatorFactory: makes titled separators.
package com.intellij.ui;

import javax.swing.JComponent;

public final class SeparatorFactory {
    private SeparatorFactory() { }

    public static TitledSeparator createSeparator(String text, JComponent labelFor) { return new TitledSeparator(text, labelFor); }
}
