// Stand-in for the IntelliJ Platform's ScaleContext: the UI scale of a component (always 1 here).
package com.intellij.ui.scale;

import java.awt.Component;

public class ScaleContext {
    public static ScaleContext create() { return new ScaleContext(); }

    /**
     * The component is ignored here; the platform reads the scale from the component's graphics
     * configuration.
     */
    public static ScaleContext create(Component component) { return new ScaleContext(); }

    public double getScale() { return 1.0; }
}
