// Stand-in for the IntelliJ Platform's LogicalPosition: a line and column in a document.
package com.intellij.openapi.editor;

public class LogicalPosition implements Comparable<LogicalPosition> {
    public final int line;
    public final int column;

    public LogicalPosition(int line, int column) {
        // Negative values become 0 here; the IntelliJ Platform throws IllegalArgumentException.
        this.line = Math.max(line, 0);
        this.column = Math.max(column, 0);
    }

    @Override
    public int compareTo(LogicalPosition o) {
        return line != o.line ? Integer.compare(line, o.line) : Integer.compare(column, o.column);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LogicalPosition p && p.line == line && p.column == column;
    }

    @Override
    public int hashCode() {
        return line * 31 + column;
    }

    @Override
    public String toString() {
        return "LogicalPosition: (" + line + ", " + column + ")";
    }
}
