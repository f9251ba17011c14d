// Stand-in for the IntelliJ Platform's UIUtil: colours, fonts and insets of the look and feel, and EDT helpers.
package com.intellij.util.ui;

import com.intellij.ui.JBColor;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Insets;

public final class UIUtil {
    public static final Color SIDE_PANEL_BACKGROUND = new JBColor(new Color(0xE6EBF0), new Color(0x3E434C));
    public static final Insets PANEL_REGULAR_INSETS = JBInsets.create(8, 12);

    public enum ComponentStyle { LARGE, REGULAR, SMALL, MINI }

    public enum FontColor { NORMAL, BRIGHTER }

    private UIUtil() { }

    private static Color color(String key, Color fallback) {
        Color c = UIManager.getColor(key);
        return c != null ? c : fallback;
    }

    public static Color getErrorForeground() { return color("Label.errorForeground", new Color(0xC7222D)); }

    public static Color getContextHelpForeground() { return color("Label.infoForeground", new Color(0x787878)); }

    public static Color getInactiveTextColor() { return color("Label.disabledForeground", new Color(0x8C8C8C)); }

    public static Color getLabelForeground() { return color("Label.foreground", Color.BLACK); }

    public static Color getPanelBackground() { return color("Panel.background", new Color(0xF2F2F2)); }

    public static Color getTextFieldBackground() { return color("TextField.background", Color.WHITE); }

    public static Color getListBackground() { return color("List.background", Color.WHITE); }

    /**
     * `focused` is ignored, so a selected row always gets the one selection colour. The platform
     * returns a different colour for a selection in a list that lacks focus.
     */
    public static Color getListBackground(boolean selected, boolean focused) {
        return selected ? color("List.selectionBackground", new Color(0x2675BF)) : getListBackground();
    }

    public static Color getListForeground() { return color("List.foreground", Color.BLACK); }

    public static Color getListForeground(boolean selected, boolean focused) {
        return selected ? color("List.selectionForeground", Color.WHITE) : getListForeground();
    }

    public static Font getListFont() { return UIManager.getFont("List.font"); }

    public static int getListCellHPadding() { return 7; }

    public static Color getTreeBackground() { return color("Tree.background", Color.WHITE); }

    public static Color getTreeBackground(boolean selected, boolean focused) { return selected ? getTreeSelectionBackground(focused) : getTreeBackground(); }

    public static Color getTreeForeground() { return color("Tree.foreground", Color.BLACK); }

    public static Color getTreeForeground(boolean selected, boolean focused) {
        return selected ? color("Tree.selectionForeground", Color.WHITE) : getTreeForeground();
    }

    /**
     * `focused` is ignored here as well, while the platform gives an unfocused tree a different
     * selection colour.
     */
    public static Color getTreeSelectionBackground(boolean focused) { return color("Tree.selectionBackground", new Color(0x2675BF)); }

    public static int getTreeLeftChildIndent() { return UIManager.getInt("Tree.leftChildIndent"); }

    public static int getTreeRightChildIndent() { return UIManager.getInt("Tree.rightChildIndent"); }

    public static Icon getTreeNodeIcon(boolean expanded, boolean selected, boolean focused) {
        Icon icon = UIManager.getIcon(expanded ? "Tree.expandedIcon" : "Tree.collapsedIcon");
        return icon != null ? icon : EmptyIcon.ICON_16;
    }

    public static Color getBoundsColor() { return JBColor.border(); }

    public static Color getOutlineColor(boolean enabled, boolean focused) { return JBColor.border(); }

    public static Insets getRegularPanelInsets() { return PANEL_REGULAR_INSETS; }

    /**
     * This is fixed at false, whatever look and feel is installed.
     */
    public static boolean isUnderWin10LookAndFeel() { return false; }

    /**
     * This is fixed at false, while the platform reports whether the dark Darcula look and feel is
     * in use.
     */
    public static boolean isUnderDarcula() { return false; }

    public static String removeMnemonic(String s) {
        if (s == null) return null;
        return s.replace("_", "").replace("&", "");
    }

    public static void changeBackGround(Component component, Color background) {
        component.setBackground(background);
        if (component instanceof Container c) {
            for (Component child : c.getComponents()) changeBackGround(child, background);
        }
    }

    public static void invokeLaterIfNeeded(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) runnable.run();
        else SwingUtilities.invokeLater(runnable);
    }

    public static void invokeAndWaitIfNeeded(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) runnable.run();
        else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
