// Stand-in for the IntelliJ Platform's SeparatorWithText: a horizontal line with an optional caption.
package com.intellij.ui;

import javax.swing.JComponent;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class SeparatorWithText extends JComponent {
    private String myCaption;

    public SeparatorWithText() { setBorder(javax.swing.BorderFactory.createEmptyBorder(3, 0, 3, 0)); }

    public String getCaption() { return myCaption; }

    public void setCaption(String caption) { myCaption = caption; repaint(); }

    /**
     * This stub has an empty body, so the caption is always drawn near the left end, whereas the
     * platform centres the caption when this is set.
     */
    public void setCaptionCentered(boolean centered) { }

    public boolean hasCaption() { return myCaption != null && !myCaption.isEmpty(); }

    @Override
    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(getFont() != null ? getFont() : javax.swing.UIManager.getFont("Label.font"));
        return new Dimension(hasCaption() ? fm.stringWidth(myCaption) + 20 : 0, hasCaption() ? fm.getHeight() + 6 : 7);
    }

    @Override
    protected void paintComponent(Graphics g) {
        int y = getHeight() / 2;
        g.setColor(JBColor.border());
        if (!hasCaption()) {
            g.drawLine(0, y, getWidth(), y);
            return;
        }
        FontMetrics fm = g.getFontMetrics();
        int textWidth = fm.stringWidth(myCaption);
        g.drawLine(0, y, 6, y);
        g.drawLine(14 + textWidth, y, getWidth(), y);
        g.setColor(getForeground());
        g.drawString(myCaption, 10, (getHeight() - fm.getHeight()) / 2 + fm.getAscent());
    }
}
