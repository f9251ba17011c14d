// Stand-in for the IntelliJ Platform's JBLabel: a JLabel with a few extra settings.
package com.intellij.ui.components;

import com.intellij.util.ui.UIUtil;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.border.Border;
import java.awt.Color;
import java.awt.Font;

public class JBLabel extends JLabel {
    private boolean copyable;
    private boolean allowAutoWrapping;
    private UIUtil.ComponentStyle componentStyle = UIUtil.ComponentStyle.REGULAR;

    public JBLabel() { super(); }

    public JBLabel(String text) { super(text); }

    public JBLabel(Icon icon) { super(icon); }

    public JBLabel(String text, int horizontalAlignment) { super(text, horizontalAlignment); }

    public JBLabel(Icon icon, int horizontalAlignment) { super(icon, horizontalAlignment); }

    public JBLabel(String text, Icon icon, int horizontalAlignment) { super(text, icon, horizontalAlignment); }

    public JBLabel(String text, UIUtil.ComponentStyle style) { super(text); setComponentStyle(style); }

    public JBLabel(String text, UIUtil.ComponentStyle style, UIUtil.FontColor fontColor) {
        this(text, style);
        setFontColor(fontColor);
    }

    public boolean isCopyable() { return copyable; }

    /**
     * Only records the flag in this stub; the platform's JBLabel then lets the user select and
     * copy its text.
     */
    public JBLabel setCopyable(boolean copyable) { this.copyable = copyable; return this; }

    public boolean isAllowAutoWrapping() { return allowAutoWrapping; }

    public JBLabel setAllowAutoWrapping(boolean allow) { allowAutoWrapping = allow; return this; }

    public UIUtil.ComponentStyle getComponentStyle() { return componentStyle; }

    public void setComponentStyle(UIUtil.ComponentStyle style) {
        componentStyle = style;
        Font f = getFont();
        if (f != null && style == UIUtil.ComponentStyle.SMALL) setFont(f.deriveFont(f.getSize2D() - 2));
        if (f != null && style == UIUtil.ComponentStyle.MINI) setFont(f.deriveFont(f.getSize2D() - 4));
    }

    public void setFontColor(UIUtil.FontColor color) {
        if (color == UIUtil.FontColor.BRIGHTER) setForeground(UIUtil.getContextHelpForeground());
    }

    public JBLabel withFont(Font font) { setFont(font); return this; }

    public JBLabel withBorder(Border border) { setBorder(border); return this; }

    public JBLabel setIconWithAlignment(Icon icon, int horizontalAlignment, int verticalAlignment) {
        setIcon(icon);
        setHorizontalAlignment(horizontalAlignment);
        setVerticalAlignment(verticalAlignment);
        return this;
    }

    public JBLabel andTransparent() { setOpaque(false); return this; }

    public JBLabel andOpaque() { setOpaque(true); return this; }

    public JBLabel withForeground(Color color) { setForeground(color); return this; }

}
