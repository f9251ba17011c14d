// Stand-in for the IntelliJ Platform's JBPanel: a JPanel with chained setters.
package com.intellij.ui.components;

import javax.swing.JPanel;
import javax.swing.border.Border;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.LayoutManager;

@SuppressWarnings("unchecked")
public class JBPanel<T extends JBPanel> extends JPanel {
    public JBPanel() { super(); }

    public JBPanel(LayoutManager layout) { super(layout); }

    public JBPanel(LayoutManager layout, boolean isDoubleBuffered) { super(layout, isDoubleBuffered); }

    public T withBorder(Border border) { setBorder(border); return (T) this; }

    public T withBackground(Color background) { setBackground(background); return (T) this; }

    public T withPreferredSize(int width, int height) { setPreferredSize(new Dimension(width, height)); return (T) this; }

    public T withPreferredWidth(int width) { setPreferredSize(new Dimension(width, getPreferredSize().height)); return (T) this; }

    public T withPreferredHeight(int height) { setPreferredSize(new Dimension(getPreferredSize().width, height)); return (T) this; }

    public T withMinimumWidth(int width) { setMinimumSize(new Dimension(width, getMinimumSize().height)); return (T) this; }

    public T withMinimumHeight(int height) { setMinimumSize(new Dimension(getMinimumSize().width, height)); return (T) this; }

    public T andTransparent() { setOpaque(false); return (T) this; }

    public T andOpaque() { setOpaque(true); return (T) this; }

    /** A negative width or height in a size set on the panel is left to its layout. */
    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        return isPreferredSizeSet() ? leftToLayout(size, false) : size;
    }

    @Override
    public Dimension getMinimumSize() {
        Dimension size = super.getMinimumSize();
        return isMinimumSizeSet() ? leftToLayout(size, true) : size;
    }

    private Dimension leftToLayout(Dimension size, boolean minimum) {
        LayoutManager layout = getLayout();
        if ((size.width >= 0 && size.height >= 0) || layout == null) return size;
        Dimension fit = minimum ? layout.minimumLayoutSize(this) : layout.preferredLayoutSize(this);
        return new Dimension(size.width < 0 ? fit.width : size.width, size.height < 0 ? fit.height : size.height);
    }
}
