// Stand-in for the IntelliJ Platform's ToolWindowAnchor.
package com.intellij.openapi.wm;

import org.jetbrains.annotations.NotNull;

public final class ToolWindowAnchor {
    public static final ToolWindowAnchor TOP = new ToolWindowAnchor("top");
    public static final ToolWindowAnchor LEFT = new ToolWindowAnchor("left");
    public static final ToolWindowAnchor BOTTOM = new ToolWindowAnchor("bottom");
    public static final ToolWindowAnchor RIGHT = new ToolWindowAnchor("right");

    private final String id;

    private ToolWindowAnchor(String id) {
        this.id = id;
    }

    public static @NotNull ToolWindowAnchor fromText(@NotNull String anchor) {
        for (ToolWindowAnchor value : new ToolWindowAnchor[]{TOP, LEFT, BOTTOM, RIGHT}) {
            if (value.id.equalsIgnoreCase(anchor)) return value;
        }
        throw new IllegalArgumentException("Unknown anchor constant: " + anchor);
    }

    @Override
    public String toString() {
        return id;
    }
}
