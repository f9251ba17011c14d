// Stand-in for the IntelliJ Platform's JBColor: a colour with a light and a dark variant (the light one is used).
package com.intellij.ui;

import javax.swing.UIManager;
import java.awt.Color;
import java.util.function.Supplier;

public class JBColor extends Color {
    public static final JBColor RED = new JBColor(Color.RED, new Color(255, 100, 100));
    public static final JBColor BLUE = new JBColor(Color.BLUE, new Color(0x589DF6));
    public static final JBColor WHITE = new JBColor(Color.WHITE, new Color(0x3C3F41));
    public static final JBColor BLACK = new JBColor(Color.BLACK, Color.WHITE);
    public static final JBColor GRAY = new JBColor(Color.GRAY, Color.GRAY);
    public static final JBColor LIGHT_GRAY = new JBColor(Color.LIGHT_GRAY, Color.DARK_GRAY);
    public static final JBColor DARK_GRAY = new JBColor(Color.DARK_GRAY, Color.LIGHT_GRAY);
    public static final JBColor PINK = new JBColor(Color.PINK, Color.PINK);
    public static final JBColor ORANGE = new JBColor(Color.ORANGE, Color.ORANGE);
    public static final JBColor YELLOW = new JBColor(Color.YELLOW, Color.YELLOW);
    public static final JBColor GREEN = new JBColor(Color.GREEN, Color.GREEN);
    public static final JBColor MAGENTA = new JBColor(Color.MAGENTA, Color.MAGENTA);
    public static final JBColor CYAN = new JBColor(Color.CYAN, Color.CYAN);
    public static final Color gray = GRAY;
    public static final Color PanelBackground = new JBColor(() -> named("Panel.background", new Color(0xF2F2F2)));

    private final Supplier<? extends Color> supplier;

    public JBColor(int rgb, int darkRgb) { this(new Color(rgb), new Color(darkRgb)); }

    /**
     * The dark colour is dropped here, unlike the IntelliJ Platform, which shows it under a dark
     * theme.
     */
    public JBColor(Color regular, Color dark) {
        super(regular.getRGB(), true);
        supplier = null;
    }

    public JBColor(Supplier<? extends Color> supplier) {
        super(supplier.get().getRGB(), true);
        this.supplier = supplier;
    }

    private static Color named(String key, Color fallback) {
        Color c = UIManager.getColor(key);
        return c != null ? c : fallback;
    }

    /**
     * Always true here, unlike the IntelliJ Platform, which answers by the current theme.
     */
    public static boolean isBright() { return true; }

    public static JBColor namedColor(String propertyName, Color defaultColor) {
        return new JBColor(() -> named(propertyName, defaultColor));
    }

    public static JBColor namedColor(String propertyName, int defaultRgb) { return namedColor(propertyName, new Color(defaultRgb)); }

    public static JBColor namedColor(String propertyName) { return namedColor(propertyName, Color.GRAY); }

    public static Color border() { return named("Component.borderColor", new Color(0xC4C4C4)); }

    public static Color background() { return named("Panel.background", new Color(0xF2F2F2)); }

    public static Color foreground() { return named("Label.foreground", Color.BLACK); }

    public static Color panelBackground() { return background(); }

    @Override public int getRGB() { return supplier == null ? super.getRGB() : supplier.get().getRGB(); }
}
