// Stand-in for the IntelliJ Platform's JBUI: sizes, insets, borders and theme colours (no scaling here).
package com.intellij.util.ui;

import com.intellij.ui.JBColor;
import com.intellij.util.ui.components.BorderLayoutPanel;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import java.awt.Color;

public final class JBUI {
    private JBUI() { }

    /**
     * Returns the value unchanged in this stub, unlike the IntelliJ Platform, which multiplies it
     * by the current UI scale factor, so size, insets and the Borders helpers here all give
     * unscaled pixels.
     */
    public static int scale(int value) { return value; }

    public static float scale(float value) { return value; }

    public static JBDimension size(int width, int height) { return new JBDimension(width, height); }

    public static JBDimension size(int widthAndHeight) { return new JBDimension(widthAndHeight, widthAndHeight); }

    public static JBDimension emptySize() { return new JBDimension(0, 0); }

    public static JBInsets insets(int top, int left, int bottom, int right) { return new JBInsets(top, left, bottom, right); }

    public static JBInsets insets(int all) { return new JBInsets(all, all, all, all); }

    public static JBInsets insets(int topBottom, int leftRight) { return new JBInsets(topBottom, leftRight, topBottom, leftRight); }

    public static JBInsets emptyInsets() { return new JBInsets(0, 0, 0, 0); }

    public static JBInsets insetsTop(int t) { return new JBInsets(t, 0, 0, 0); }

    public static JBInsets insetsLeft(int l) { return new JBInsets(0, l, 0, 0); }

    public static JBInsets insetsBottom(int b) { return new JBInsets(0, 0, b, 0); }

    public static JBInsets insetsRight(int r) { return new JBInsets(0, 0, 0, r); }

    public static final class Borders {
        private Borders() { }

        public static JBEmptyBorder empty(int top, int left, int bottom, int right) { return new JBEmptyBorder(top, left, bottom, right); }

        public static JBEmptyBorder empty(int topAndBottom, int leftAndRight) { return empty(topAndBottom, leftAndRight, topAndBottom, leftAndRight); }

        public static JBEmptyBorder empty(int offsets) { return empty(offsets, offsets, offsets, offsets); }

        public static JBEmptyBorder empty() { return empty(0); }

        public static JBEmptyBorder emptyTop(int offset) { return empty(offset, 0, 0, 0); }

        public static JBEmptyBorder emptyLeft(int offset) { return empty(0, offset, 0, 0); }

        public static JBEmptyBorder emptyBottom(int offset) { return empty(0, 0, offset, 0); }

        public static JBEmptyBorder emptyRight(int offset) { return empty(0, 0, 0, offset); }

        public static Border customLine(Color color, int top, int left, int bottom, int right) {
            return BorderFactory.createMatteBorder(top, left, bottom, right, color);
        }

        public static Border customLine(Color color, int thickness) { return customLine(color, thickness, thickness, thickness, thickness); }

        public static Border customLine(Color color) { return customLine(color, 1); }

        public static Border customLineTop(Color color) { return customLine(color, 1, 0, 0, 0); }

        public static Border customLineBottom(Color color) { return customLine(color, 0, 0, 1, 0); }

        public static Border compound(Border outside, Border inside) { return new CompoundBorder(outside, inside); }

        public static Border merge(Border source, Border extra, boolean extraIsOutside) {
            if (source == null) return extra;
            if (extra == null) return source;
            return extraIsOutside ? new CompoundBorder(extra, source) : new CompoundBorder(source, extra);
        }
    }

    public static final class Panels {
        private Panels() { }

        public static BorderLayoutPanel simplePanel() { return new BorderLayoutPanel(); }

        public static BorderLayoutPanel simplePanel(JComponent comp) { return simplePanel().addToCenter(comp); }

        public static BorderLayoutPanel simplePanel(int hgap, int vgap) { return new BorderLayoutPanel(hgap, vgap); }
    }

    public static final class Fonts {
        private Fonts() { }

        public static JBFont label() { return JBFont.label(); }

        public static JBFont label(float size) { return JBFont.label().deriveFont(size); }

        public static JBFont smallFont() { return JBFont.small(); }
    }

    public static final class CurrentTheme {
        private CurrentTheme() { }

        public static final class IconBadge {
            public static final Color SUCCESS = new JBColor(new Color(0x5FB865), new Color(0x5FB865));
            public static final Color WARNING = new JBColor(new Color(0xFFAF0F), new Color(0xF2C55C));
            public static final Color ERROR = new JBColor(new Color(0xE55757), new Color(0xDB5C5C));
            public static final Color INFORMATION = new JBColor(new Color(0x588CF0), new Color(0x548AF7));
        }

        public static final class NewClassDialog {
            public static Color bordersColor() { return JBColor.border(); }

            public static Color panelBackground() { return UIUtil.getPanelBackground(); }

            public static Color searchFieldBackground() { return UIUtil.getTextFieldBackground(); }

            public static int fieldsSeparatorWidth() { return 10; }
        }

        public static final class Label {
            public static Color foreground() { return UIUtil.getLabelForeground(); }

            public static Color disabledForeground() { return UIUtil.getInactiveTextColor(); }
        }

        public static final class Link {
            public static final class Foreground {
                /**
                 * A fixed colour pair in this stub, while the platform reads the link colour from
                 * the current theme's named colours.
                 */
                public static Color ENABLED = new JBColor(new Color(0x2470B3), new Color(0x589DF6));
            }
        }

        public static final class Focus {
            public static Color focusColor() {
                Color c = UIManager.getColor("Component.focusColor");
                return c != null ? c : new Color(0x97C3F3);
            }
        }
    }
}
