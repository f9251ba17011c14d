// Stand-in for the IntelliJ Platform's TextIcon: a short text drawn as an icon on a (rounded) background.
package com.intellij.ui;

import javax.swing.Icon;
import javax.swing.UIManager;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;

public class TextIcon implements Icon {
    private final String myText;
    private final Color myForeground;
    private final Color myBackground;
    private final int myInsets;
    private Font myFont = UIManager.getFont("Label.font");
    private int myRound;

    public TextIcon(String text, Color foreground, Color background, int insets) {
        myText = text;
        myForeground = foreground;
        myBackground = background;
        myInsets = insets;
    }

    public void setRound(int round) { myRound = round; }

    public void setFont(Font font) { myFont = font; }

    public Font getFont() { return myFont; }

    @SuppressWarnings("deprecation")
    private FontMetrics metrics() { return Toolkit.getDefaultToolkit().getFontMetrics(myFont != null ? myFont : new Font(Font.DIALOG, Font.PLAIN, 11)); }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (myBackground != null) {
            g.setColor(myBackground);
            g.fillRoundRect(x, y, getIconWidth(), getIconHeight(), myRound, myRound);
        }
        FontMetrics fm = metrics();
        g.setFont(fm.getFont());
        g.setColor(myForeground);
        g.drawString(myText, x + myInsets, y + myInsets + fm.getAscent());
    }

    @Override public int getIconWidth() { return metrics().stringWidth(myText) + 2 * myInsets; }

    @Override public int getIconHeight() { return metrics().getHeight() + 2 * myInsets; }
}
