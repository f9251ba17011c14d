// Stand-in for the IntelliJ Platform's AnimatedIcon: frames shown in turn, repainting the component that paints it.
package com.intellij.ui;

import com.intellij.util.ui.EmptyIcon;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public class AnimatedIcon implements Icon {
    private final int myDelay;
    private final Icon[] myFrames;

    public AnimatedIcon(int delay, @NotNull Icon... icons) {
        myDelay = Math.max(delay, 1);
        myFrames = icons.length == 0 ? new Icon[]{EmptyIcon.ICON_16} : icons;
    }

    private Icon current() {
        return myFrames[(int) ((System.currentTimeMillis() / myDelay) % myFrames.length)];
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        current().paintIcon(c, g, x, y);
        if (c != null && myFrames.length > 1) c.repaint(myDelay, x, y, getIconWidth(), getIconHeight());
    }

    @Override public int getIconWidth() { return myFrames[0].getIconWidth(); }

    @Override public int getIconHeight() { return myFrames[0].getIconHeight(); }

    /** The usual "working" spinner (a blank 16x16 placeholder here). */
    public static class Default extends AnimatedIcon {
        public static final AnimatedIcon INSTANCE = new Default();

        public Default() { super(125, EmptyIcon.ICON_16); }
    }
}
