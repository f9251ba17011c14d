// Stand-in for the IntelliJ Platform's DarculaColors: colours of the dark theme.
package com.intellij.ui;

import java.awt.Color;

public final class DarculaColors {
    public static final Color RED = new Color(188, 63, 60);
    public static final Color BLUE = new Color(0x589DF6);

    private DarculaColors() { }
}
