// Stand-in for the IntelliJ Platform's EditorGutterComponentEx: the gutter component's data keys.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.editor.EditorGutter;

import javax.swing.JComponent;
import java.awt.Point;

public abstract class EditorGutterComponentEx extends JComponent implements EditorGutter {
    public static final DataKey<Point> ICON_CENTER_POSITION = DataKey.create("EditorGutter.ICON_CENTER_POSITION");

    private boolean paintBackground = true;

    public boolean isPaintBackground() {
        return paintBackground;
    }

    public void setPaintBackground(boolean value) {
        paintBackground = value;
        repaint();
    }
}
