// Stand-in for the IntelliJ Platform's JBFont: a font with derived sizes and styles.
package com.intellij.util.ui;

import javax.swing.UIManager;
import java.awt.Font;

public class JBFont extends Font {
    protected JBFont(Font font) { super(font); }

    public static JBFont create(Font font) { return font instanceof JBFont ? (JBFont) font : new JBFont(font); }

    /**
     * tryToScale is ignored in this stub, while the platform scales the font size when it is true.
     */
    public static JBFont create(Font font, boolean tryToScale) { return create(font); }

    public static JBFont label() {
        Font f = UIManager.getFont("Label.font");
        return create(f != null ? f : new Font(Font.DIALOG, Font.PLAIN, 13));
    }

    public static JBFont small() { return label().deriveFont(label().getSize2D() - 2); }

    public static JBFont regular() { return label(); }

    public static JBFont h3() { return label().deriveFont(label().getSize2D() + 3); }

    public static JBFont h4() { return label().deriveFont(label().getSize2D() + 1); }

    public JBFont asBold() { return deriveFont(BOLD); }

    public JBFont asItalic() { return deriveFont(ITALIC); }

    public JBFont asPlain() { return deriveFont(PLAIN); }

    public JBFont biggerOn(float size) { return deriveFont(getSize2D() + size); }

    public JBFont lessOn(float size) { return deriveFont(getSize2D() - size); }

    @Override public JBFont deriveFont(int style) { return new JBFont(super.deriveFont(style)); }

    @Override public JBFont deriveFont(float size) { return new JBFont(super.deriveFont(size)); }

    @Override public JBFont deriveFont(int style, float size) { return new JBFont(super.deriveFont(style, size)); }
}
