// Stand-in for the IntelliJ Platform's RelativePoint: a point given relative to a component.
package com.intellij.ui.awt;

import org.jetbrains.annotations.NotNull;

import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

public class RelativePoint {
    private final Component myComponent;
    private final Point myPoint;

    public RelativePoint(@NotNull Component component, @NotNull Point point) {
        myComponent = component;
        myPoint = point;
    }

    public RelativePoint(@NotNull MouseEvent event) { this(event.getComponent(), event.getPoint()); }

    /** A point on the screen, when no component is at hand. */
    public RelativePoint(@NotNull Point screenPoint) { this(null, screenPoint, true); }

    private RelativePoint(Component component, Point point, boolean screen) {
        myComponent = component;
        myPoint = point;
    }

    public static RelativePoint fromScreen(@NotNull Point screenPoint) { return new RelativePoint(screenPoint); }

    public static RelativePoint getCenterOf(@NotNull Component component) {
        return new RelativePoint(component, new Point(component.getWidth() / 2, component.getHeight() / 2));
    }

    public static RelativePoint getSouthWestOf(@NotNull Component component) { return new RelativePoint(component, new Point(0, component.getHeight())); }

    public static RelativePoint getSouthEastOf(@NotNull Component component) { return new RelativePoint(component, new Point(component.getWidth(), component.getHeight())); }

    public static RelativePoint getNorthWestOf(@NotNull Component component) { return new RelativePoint(component, new Point()); }

    public static RelativePoint getNorthEastOf(@NotNull Component component) { return new RelativePoint(component, new Point(component.getWidth(), 0)); }

    /**
     * Returns the component as it was given. The platform's RelativePoint moves the point of a
     * showing component onto its root pane's layered pane, so there this method and
     * getOriginalComponent can return different components.
     */
    public Component getComponent() { return myComponent; }

    public Component getOriginalComponent() { return myComponent; }

    public Point getPoint() { return new Point(myPoint); }

    public Point getOriginalPoint() { return getPoint(); }

    public Point getPoint(Component destination) {
        if (myComponent == null) {
            Point p = new Point(myPoint);
            SwingUtilities.convertPointFromScreen(p, destination);
            return p;
        }
        return SwingUtilities.convertPoint(myComponent, myPoint, destination);
    }

    public @NotNull Point getScreenPoint() {
        Point p = new Point(myPoint);
        if (myComponent != null && myComponent.isShowing()) SwingUtilities.convertPointToScreen(p, myComponent);
        return p;
    }

    @Override
    public String toString() { return getPoint() + " on " + myComponent; }
}
