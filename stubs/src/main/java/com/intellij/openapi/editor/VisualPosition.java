// Stand-in for the IntelliJ Platform's VisualPosition: a line and column on screen (no folding: as logical).
package com.intellij.openapi.editor;

public class VisualPosition {
    public final int line;
    public final int column;

    public VisualPosition(int line, int column) {
        // Negative values are kept here; the IntelliJ Platform throws IllegalArgumentException.
        this.line = line;
        this.column = column;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VisualPosition p && p.line == line && p.column == column;
    }

    @Override
    public int hashCode() {
        return line * 31 + column;
    }
}
