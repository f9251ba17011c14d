// Stand-in for the IntelliJ Platform's ExtendableTextField: a JBTextField painting its extensions' icons and running their actions on click.
package com.intellij.ui.components.fields;

import com.intellij.ui.components.JBTextField;
import org.jetbrains.annotations.NotNull;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExtendableTextField extends JBTextField implements ExtendableTextComponent {
    private final List<Extension> extensions = new ArrayList<>();
    private final Map<Extension, Rectangle> bounds = new LinkedHashMap<>();
    private Extension hovered;

    public ExtendableTextField() { this(0); }

    public ExtendableTextField(int columns) {
        super(columns);
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                Extension at = at(e);
                if (at != hovered) {
                    hovered = at;
                    setCursor(java.awt.Cursor.getPredefinedCursor(at != null && at.getActionOnClick(e) != null
                            ? java.awt.Cursor.HAND_CURSOR : java.awt.Cursor.TEXT_CURSOR));
                    setToolTipText(at == null ? null : at.getTooltip());
                    repaint();
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                hovered = null;
                repaint();
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                Extension at = at(e);
                Runnable action = at == null ? null : at.getActionOnClick(e);
                if (action != null) {
                    e.consume();
                    action.run();
                }
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    public ExtendableTextField(String text) {
        this(0);
        setText(text);
    }

    private Extension at(MouseEvent e) {
        for (Map.Entry<Extension, Rectangle> entry : bounds.entrySet()) {
            if (entry.getValue().contains(e.getPoint())) return entry.getKey();
        }
        return null;
    }

    @Override public List<Extension> getExtensions() { return new ArrayList<>(extensions); }

    @Override public void setExtensions(Extension... extensions) { setExtensions(Arrays.asList(extensions)); }

    public void setExtensions(List<Extension> extensions) { setExtensions((Collection<? extends Extension>) extensions); }

    @Override
    public void setExtensions(Collection<? extends Extension> extensions) {
        this.extensions.clear();
        this.extensions.addAll(extensions);
        updateMargin();
    }

    @Override
    public void addExtension(@NotNull Extension extension) {
        if (!extensions.contains(extension)) extensions.add(extension);
        updateMargin();
    }

    @Override
    public void removeExtension(@NotNull Extension extension) {
        extensions.remove(extension);
        updateMargin();
    }

    private void updateMargin() {
        int left = 0, right = 0;
        for (Extension e : extensions) {
            if (e.isIconBeforeText()) left += e.getPreferredSpace();
            else right += e.getPreferredSpace();
        }
        setMargin(new Insets(0, left, 0, right));
        revalidate();
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        bounds.clear();
        Insets border = getBorder() == null ? new Insets(0, 0, 0, 0) : getBorder().getBorderInsets(this);
        int left = border.left;
        int right = getWidth() - border.right;
        for (Extension e : extensions) {
            javax.swing.Icon icon = e.getIcon(e == hovered);
            if (icon == null) continue;
            int y = (getHeight() - icon.getIconHeight()) / 2;
            int x;
            if (e.isIconBeforeText()) {
                x = left;
                left += e.getPreferredSpace();
            } else {
                right -= e.getPreferredSpace();
                x = right + e.getIconGap();
            }
            icon.paintIcon(this, g, x, y);
            bounds.put(e, new Rectangle(x, y, icon.getIconWidth(), icon.getIconHeight()));
        }
    }
}
