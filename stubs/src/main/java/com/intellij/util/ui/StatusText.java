// Stand-in for the IntelliJ Platform's StatusText: the text an empty list, table, tree or field paints, with clickable parts.
package com.intellij.util.ui;

import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;

import javax.swing.JComponent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

public class StatusText {
    public static final SimpleTextAttributes DEFAULT_ATTRIBUTES = SimpleTextAttributes.GRAYED_ATTRIBUTES;
    private final SimpleColoredComponent primary = new SimpleColoredComponent();
    private final SimpleColoredComponent secondary = new SimpleColoredComponent();
    private final List<ActionListener> primaryListeners = new ArrayList<>();
    private final List<ActionListener> secondaryListeners = new ArrayList<>();
    private Component owner;
    private boolean showAboveCenter;
    private String text = "";
    private final Rectangle primaryBounds = new Rectangle();
    private final Rectangle secondaryBounds = new Rectangle();

    public StatusText() { this(null); }

    public StatusText(JComponent owner) {
        primary.setOpaque(false);
        secondary.setOpaque(false);
        if (owner != null) attachTo(owner);
    }

    public void attachTo(Component owner) {
        this.owner = owner;
        owner.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (!isStatusVisible()) return;
                fire(primary, primaryListeners, primaryBounds, e);
                fire(secondary, secondaryListeners, secondaryBounds, e);
            }
        });
    }

    private void fire(SimpleColoredComponent c, List<ActionListener> listeners, Rectangle bounds, MouseEvent e) {
        if (!bounds.contains(e.getPoint())) return;
        int index = c.findFragmentAt(e.getX() - bounds.x);
        if (index < 0) return;
        Object tag = c.getFragmentTag(index);
        if (tag instanceof ActionListener l) l.actionPerformed(new ActionEvent(owner, ActionEvent.ACTION_PERFORMED, text));
    }

    /**
     * This always returns true, so the text paints and takes clicks whenever it is set. In the
     * IntelliJ Platform, StatusText is abstract and each owner implements this check itself.
     */
    protected boolean isStatusVisible() { return true; }

    public String getText() { return text; }

    public StatusText setText(String text) { return setText(text, DEFAULT_ATTRIBUTES); }

    public StatusText setText(String text, SimpleTextAttributes attrs) { clear(); return appendText(text, attrs); }

    public StatusText clear() {
        text = "";
        primary.clear();
        secondary.clear();
        primaryListeners.clear();
        secondaryListeners.clear();
        repaintOwner();
        return this;
    }

    public StatusText appendText(String text) { return appendText(text, DEFAULT_ATTRIBUTES); }

    public StatusText appendText(String text, SimpleTextAttributes attrs) { return appendText(text, attrs, null); }

    public StatusText appendText(String text, SimpleTextAttributes attrs, ActionListener listener) {
        this.text += text;
        primary.append(text, attrs, listener);
        if (listener != null) primaryListeners.add(listener);
        repaintOwner();
        return this;
    }

    public StatusText appendSecondaryText(String text, SimpleTextAttributes attrs, ActionListener listener) {
        secondary.append(text, attrs, listener);
        if (listener != null) secondaryListeners.add(listener);
        repaintOwner();
        return this;
    }

    /**
     * Here the line goes into the secondary component, which is drawn below the primary text and
     * has no click listener. The platform's `appendLine` starts a new line of the primary text.
     */
    public StatusText appendLine(String text) { return appendSecondaryText(text, DEFAULT_ATTRIBUTES, null); }

    public SimpleColoredComponent getComponent() { return primary; }

    public SimpleColoredComponent getSecondaryComponent() { return secondary; }

    public boolean isShowAboveCenter() { return showAboveCenter; }

    public StatusText setShowAboveCenter(boolean showAboveCenter) { this.showAboveCenter = showAboveCenter; return this; }

    private void repaintOwner() { if (owner != null) owner.repaint(); }

    /** Paints the text in the middle of the owner; the owner calls this when it has nothing to show. */
    public void paint(Component owner, Graphics g) {
        if (!isStatusVisible() || (text.isEmpty() && secondary.getCharSequence(false).length() == 0)) return;
        primary.setFont(owner.getFont());
        secondary.setFont(owner.getFont());
        Dimension p = primary.getPreferredSize();
        Dimension s = secondary.getPreferredSize();
        int height = p.height + (secondaryListeners.isEmpty() && secondary.getCharSequence(false).length() == 0 ? 0 : s.height);
        int y = showAboveCenter ? Math.max(0, owner.getHeight() / 3 - height / 2) : Math.max(0, (owner.getHeight() - height) / 2);
        primaryBounds.setBounds((owner.getWidth() - p.width) / 2, y, p.width, p.height);
        secondaryBounds.setBounds((owner.getWidth() - s.width) / 2, y + p.height, s.width, s.height);
        paintPart(primary, primaryBounds, g);
        paintPart(secondary, secondaryBounds, g);
    }

    private static void paintPart(SimpleColoredComponent c, Rectangle r, Graphics g) {
        c.setBounds(r);
        Graphics cg = g.create(r.x, r.y, r.width, r.height);
        try { c.paint(cg); } finally { cg.dispose(); }
    }
}
