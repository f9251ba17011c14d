// Stand-in for the IntelliJ Platform's RelativeFont: derives a font that is larger, smaller, bold or plain.
package com.intellij.ui;

import java.awt.Font;

public final class RelativeFont {
    public static final RelativeFont NORMAL = new RelativeFont(1f, -1);
    public static final RelativeFont BOLD = new RelativeFont(1f, Font.BOLD);
    public static final RelativeFont PLAIN = new RelativeFont(1f, Font.PLAIN);
    public static final RelativeFont ITALIC = new RelativeFont(1f, Font.ITALIC);
    public static final RelativeFont LARGE = new RelativeFont(1.2f, -1);
    public static final RelativeFont SMALL = new RelativeFont(1 / 1.2f, -1);
    public static final RelativeFont TINY = new RelativeFont(1 / 1.44f, -1);
    private final float mySize;
    private final int myStyle;

    private RelativeFont(float size, int style) {
        mySize = size;
        myStyle = style;
    }

    public Font derive(Font font) {
        if (font == null) return null;
        Font result = font.deriveFont(font.getSize2D() * mySize);
        return myStyle < 0 ? result : result.deriveFont(myStyle);
    }

    public RelativeFont large() { return new RelativeFont(mySize * 1.2f, myStyle); }

    public RelativeFont small() { return new RelativeFont(mySize / 1.2f, myStyle); }

    public RelativeFont bold() { return new RelativeFont(mySize, Font.BOLD); }

    public RelativeFont plain() { return new RelativeFont(mySize, Font.PLAIN); }
}
