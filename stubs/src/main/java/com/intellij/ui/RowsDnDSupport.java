// Stand-in for the IntelliJ Platform's RowsDnDSupport: dragging rows of a list, table or tree to reorder them.
package com.intellij.ui;

import javax.swing.JComponent;

public final class RowsDnDSupport {
    private RowsDnDSupport() { }

    /** A model that can say where a dragged row may go, and move it there. */
    public interface RefinedDropSupport {
        enum Position { ABOVE, INTO, BELOW }

        boolean canDrop(int oldIndex, int newIndex, Position position);

        void drop(int oldIndex, int newIndex, Position position);

        default boolean isDropInto(JComponent component, int oldIndex, int newIndex) { return false; }
    }
}
