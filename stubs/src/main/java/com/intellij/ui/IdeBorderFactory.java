// Stand-in for the IntelliJ Platform's IdeBorderFactory: titled and side borders.
package com.intellij.ui;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public final class IdeBorderFactory {
    public static final int TITLED_BORDER_TOP_INSET = 8;
    public static final int TITLED_BORDER_BOTTOM_INSET = 8;

    private IdeBorderFactory() { }

    public static TitledBorder createTitledBorder(String title) { return BorderFactory.createTitledBorder(title); }

    /**
     * The indent flag is ignored here, unlike the IntelliJ Platform, which indents the content
     * when it is set.
     */
    public static TitledBorder createTitledBorder(String title, boolean hasIndent) { return createTitledBorder(title); }

    /** A titled border with the given space around its content. */
    public static TitledBorder createTitledBorder(String title, boolean hasIndent, java.awt.Insets insets) {
        Border inner = BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right);
        return BorderFactory.createTitledBorder(inner, title);
    }

    public static Border createBorder() { return createBorder(SideBorder.ALL); }

    public static Border createBorder(int borders) { return new SideBorder(JBColor.border(), borders); }

    public static Border createRoundedBorder() { return new RoundedLineBorder(JBColor.border(), 6); }

    public static Border createEmptyBorder() { return BorderFactory.createEmptyBorder(); }
}
