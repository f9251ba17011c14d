// Stand-in for the IntelliJ Platform's SimpleColoredComponent: a component that paints an icon and styled text fragments.
package com.intellij.ui;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

public class SimpleColoredComponent extends JComponent {
    private final List<String> texts = new ArrayList<>();
    private final List<SimpleTextAttributes> attributes = new ArrayList<>();
    private final List<Object> tags = new ArrayList<>();
    /** Where each fragment starts, in pixels from the start of the text, or -1 to follow the previous one. */
    private final List<Integer> paddings = new ArrayList<>();
    private int pendingPadding = -1;
    private Icon icon;
    private int iconTextGap = 2;
    private Insets ipad = new Insets(1, 2, 1, 2);
    private boolean transparentIconBackground;
    private boolean iconOnTheRight;
    private boolean paintFocusBorder;
    private boolean focusBorderAroundIcon;
    /** An extra border painted inside the component's own border. */
    public javax.swing.border.Border myBorder;

    public SimpleColoredComponent() {
        setOpaque(true);
        Font f = UIManager.getFont("Label.font");
        if (f != null) setFont(f);
    }

    public void append(String fragment) { append(fragment, SimpleTextAttributes.REGULAR_ATTRIBUTES); }

    public void append(String fragment, SimpleTextAttributes attrs) { append(fragment, attrs, null); }

    /**
     * This stub drops isMainText, so every fragment counts as main text.
     */
    public void append(String fragment, SimpleTextAttributes attrs, boolean isMainText) { append(fragment, attrs, null); }

    public void append(String fragment, SimpleTextAttributes attrs, Object tag) {
        texts.add(fragment == null ? "" : fragment);
        attributes.add(attrs == null ? SimpleTextAttributes.REGULAR_ATTRIBUTES : attrs);
        tags.add(tag);
        paddings.add(pendingPadding);
        pendingPadding = -1;
        revalidate();
        repaint();
    }

    /** Appends a fragment that starts at the given padding from the start of the text. */
    public void append(String fragment, SimpleTextAttributes attrs, int padding, int align) {
        // This stub ignores align and always starts the fragment at the padding, whereas the
        // platform aligns the fragment within the padded space.
        appendTextPadding(padding);
        append(fragment, attrs);
    }

    /** The next fragment starts at this many pixels from the start of the text. */
    public void appendTextPadding(int padding) { pendingPadding = padding; }

    public void clear() {
        texts.clear();
        attributes.clear();
        tags.clear();
        paddings.clear();
        pendingPadding = -1;
        icon = null;
        repaint();
    }

    public void setIcon(Icon icon) { this.icon = icon; repaint(); }

    public Icon getIcon() { return icon; }

    public void setIconTextGap(int gap) { iconTextGap = gap; }

    public int getIconTextGap() { return iconTextGap; }

    public Insets getIpad() { return ipad; }

    public void setIpad(Insets ipad) { this.ipad = ipad; }

    public void setTransparentIconBackground(boolean transparent) { transparentIconBackground = transparent; }

    public boolean isTransparentIconBackground() { return transparentIconBackground; }

    public void setIconOnTheRight(boolean onTheRight) { iconOnTheRight = onTheRight; }

    public boolean isIconOnTheRight() { return iconOnTheRight; }

    public void setPaintFocusBorder(boolean paint) { paintFocusBorder = paint; repaint(); }

    public boolean isPaintFocusBorder() { return paintFocusBorder; }

    public void setFocusBorderAroundIcon(boolean aroundIcon) { focusBorderAroundIcon = aroundIcon; repaint(); }

    public boolean isFocusBorderAroundIcon() { return focusBorderAroundIcon; }

    /**
     * This stub ignores mainOnly and joins all fragments, whereas the platform leaves out
     * fragments that were not appended as main text.
     */
    public CharSequence getCharSequence(boolean mainOnly) { return String.join("", texts); }

    public Object getFragmentTag(int index) { return tags.get(index); }

    /** Index of the fragment under the given x, or -1. */
    public int findFragmentAt(int x) {
        int start = ipad.left + (icon != null && !iconOnTheRight ? icon.getIconWidth() + iconTextGap : 0);
        int pos = start;
        for (int i = 0; i < texts.size(); i++) {
            if (paddings.get(i) >= 0) pos = Math.max(pos, start + paddings.get(i));
            int w = getFontMetrics(fontOf(attributes.get(i))).stringWidth(texts.get(i));
            if (x >= pos && x < pos + w) return i;
            pos += w;
        }
        return -1;
    }

    public Object getFragmentTagAt(int x) {
        int i = findFragmentAt(x);
        return i < 0 ? null : tags.get(i);
    }

    @Override
    public String toString() { return getCharSequence(false).toString(); }

    private Font fontOf(SimpleTextAttributes attrs) {
        Font base = getFont() != null ? getFont() : new Font(Font.DIALOG, Font.PLAIN, 13);
        return attrs.getFontStyle() == base.getStyle() ? base : base.deriveFont(attrs.getFontStyle());
    }

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) return super.getPreferredSize();
        int width = ipad.left + ipad.right;
        int height = 0;
        int textWidth = 0;
        for (int i = 0; i < texts.size(); i++) {
            FontMetrics fm = getFontMetrics(fontOf(attributes.get(i)));
            if (paddings.get(i) >= 0) textWidth = Math.max(textWidth, paddings.get(i));
            textWidth += fm.stringWidth(texts.get(i));
            height = Math.max(height, fm.getHeight());
        }
        width += textWidth;
        if (texts.isEmpty() && getFont() != null) height = getFontMetrics(getFont()).getHeight();
        if (icon != null) {
            width += icon.getIconWidth() + iconTextGap;
            height = Math.max(height, icon.getIconHeight());
        }
        Insets b = getInsets();
        return new Dimension(width + b.left + b.right, height + ipad.top + ipad.bottom + b.top + b.bottom);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Insets b = getInsets();
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        if (myBorder != null) myBorder.paintBorder(this, g, 0, 0, getWidth(), getHeight());
        int x = b.left + ipad.left;
        int textStart = x;
        if (icon != null && !iconOnTheRight) {
            icon.paintIcon(this, g, x, (getHeight() - icon.getIconHeight()) / 2);
            x += icon.getIconWidth() + iconTextGap;
            if (!focusBorderAroundIcon) textStart = x;
        }
        int fragmentsStart = x;
        for (int i = 0; i < texts.size(); i++) {
            if (paddings.get(i) >= 0) x = Math.max(x, fragmentsStart + paddings.get(i));
            SimpleTextAttributes attrs = attributes.get(i);
            Font font = fontOf(attrs);
            FontMetrics fm = getFontMetrics(font);
            int y = (getHeight() - fm.getHeight()) / 2 + fm.getAscent();
            int w = fm.stringWidth(texts.get(i));
            if (attrs.getBgColor() != null) {
                g.setColor(attrs.getBgColor());
                g.fillRect(x, 0, w, getHeight());
            }
            Color fg = attrs.getFgColor() != null ? attrs.getFgColor() : getForeground();
            g.setColor(fg);
            g.setFont(font);
            g.drawString(texts.get(i), x, y);
            if (attrs.isUnderline()) g.drawLine(x, y + 1, x + w, y + 1);
            if (attrs.isStrikeout()) g.drawLine(x, y - fm.getAscent() / 3, x + w, y - fm.getAscent() / 3);
            x += w;
        }
        if (icon != null && iconOnTheRight) icon.paintIcon(this, g, x + iconTextGap, (getHeight() - icon.getIconHeight()) / 2);
        if (paintFocusBorder && hasFocus()) {
            g.setColor(getForeground());
            java.awt.Graphics2D g2 = (java.awt.Graphics2D) g.create();
            g2.setStroke(new java.awt.BasicStroke(1f, java.awt.BasicStroke.CAP_BUTT, java.awt.BasicStroke.JOIN_BEVEL, 1f, new float[]{1f}, 0f));
            g2.drawRect(textStart, b.top, Math.max(0, x - textStart - 1), getHeight() - b.top - b.bottom - 1);
            g2.dispose();
        }
    }
}
