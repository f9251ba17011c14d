// Stand-in for the IntelliJ Platform's MultiPanel: shows one of several panels, each made on first selection.
package com.intellij.ide.plugins;

import com.intellij.openapi.util.ActionCallback;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.CardLayout;
import java.util.HashMap;
import java.util.Map;

public abstract class MultiPanel extends JPanel {
    private final Map<Integer, JComponent> panels = new HashMap<>();
    private final CardLayout layout = new CardLayout();

    protected MultiPanel() {
        setLayout(layout);
    }

    protected abstract @NotNull JComponent create(Integer key);

    public @NotNull ActionCallback select(Integer key, boolean now) {
        if (!panels.containsKey(key)) {
            JComponent panel = create(key);
            panels.put(key, panel);
            add(panel, String.valueOf(key));
        }
        layout.show(this, String.valueOf(key));
        return ActionCallback.DONE;
    }

    public JComponent getValue(Integer key, boolean create) {
        if (create && !panels.containsKey(key)) select(key, false);
        return panels.get(key);
    }
}
