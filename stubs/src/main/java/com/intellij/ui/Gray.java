// Stand-in for the IntelliJ Platform's Gray: shades of grey by level.
package com.intellij.ui;

import java.awt.Color;

public final class Gray extends Color {
    public static final Gray xCD = new Gray(0xCD);
    public static final Gray x51 = new Gray(0x51);

    private Gray(int level) { super(level, level, level); }

    public static Gray get(int level) { return new Gray(level); }
}
