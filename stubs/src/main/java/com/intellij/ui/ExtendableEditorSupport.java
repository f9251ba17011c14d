// Stand-in for the IntelliJ Platform's ExtendableEditorSupport: puts an extension's icon at the end of an editor's component.
package com.intellij.ui;

import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.ui.components.fields.ExtendableTextComponent;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JLabel;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class ExtendableEditorSupport {
    private ExtendableEditorSupport() { }

    public static @NotNull JLabel setupExtension(@NotNull EditorEx editor, Color background, @NotNull ExtendableTextComponent.Extension extension) {
        JLabel label = new JLabel(extension.getIcon(false));
        label.setOpaque(true);
        label.setBackground(background);
        label.setToolTipText(extension.getTooltip());
        label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        label.addMouseListener(new MouseAdapter() {
            @Override public void mouseEntered(MouseEvent e) { label.setIcon(extension.getIcon(true)); }

            @Override public void mouseExited(MouseEvent e) { label.setIcon(extension.getIcon(false)); }

            @Override
            public void mouseClicked(MouseEvent e) {
                Runnable action = extension.getActionOnClick(e);
                if (action != null) action.run();
            }
        });
        JComponent component = editor.getComponent();
        if (component.getLayout() instanceof BorderLayout) component.add(label, BorderLayout.EAST);
        else component.add(label);
        component.revalidate();
        return label;
    }
}
