// Stand-in for the IntelliJ Platform's AsyncProcessIcon: a "working" indicator that can be suspended and resumed.
package com.intellij.util.ui;

import com.intellij.ui.AnimatedIcon;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

public class AsyncProcessIcon extends JComponent implements com.intellij.openapi.Disposable {
    private final AnimatedIcon myIcon = new AnimatedIcon.Default();
    private boolean myRunning = true;
    private boolean myPaintPassive = true;

    /**
     * The name is ignored in this stub; the platform uses it to name the animation.
     */
    public AsyncProcessIcon(@NotNull String name) { }

    public void suspend() { myRunning = false; repaint(); }

    @Override
    public void dispose() { myRunning = false; }

    public void resume() { myRunning = true; repaint(); }

    public boolean isRunning() { return myRunning; }

    public void setPaintPassiveIcon(boolean paintPassive) { myPaintPassive = paintPassive; }

    protected @NotNull Rectangle calculateBounds(@NotNull JComponent container) {
        Dimension size = getPreferredSize();
        return new Rectangle((container.getWidth() - size.width) / 2, (container.getHeight() - size.height) / 2, size.width, size.height);
    }

    public void updateLocation(@NotNull JComponent container) { setBounds(calculateBounds(container)); }

    @Override
    public Dimension getPreferredSize() { return new Dimension(myIcon.getIconWidth(), myIcon.getIconHeight()); }

    @Override
    protected void paintComponent(Graphics g) {
        if (myRunning || myPaintPassive) myIcon.paintIcon(this, g, 0, 0);
    }

    /** The larger variant. */
    public static class Big extends AsyncProcessIcon {
        public Big(@NotNull String name) { super(name); }

        @Override
        public Dimension getPreferredSize() { return new Dimension(32, 32); }
    }

}
