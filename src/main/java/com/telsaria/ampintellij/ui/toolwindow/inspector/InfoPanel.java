/*
 * Shows a header strip for the selected inspector model, with its icon and title on the left and a
 * greyed-out description on the right. updateSelectedModel reads the presentation inside a read
 * action on a pooled thread. It then sets the labels on the UI thread through invokeLater. A null
 * model, or one whose getPresentation throws, clears all three values.
 */
package com.telsaria.ampintellij.ui.toolwindow.inspector;

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.border.Border;

import org.jetbrains.annotations.Nullable;

public class InfoPanel extends JPanel {

    private final JBLabel leftLabel;
    private final JBLabel rightLabel;

    public InfoPanel() {
        setLayout(new BorderLayout());

        Border border = JBUI.Borders.merge(
                JBUI.Borders.customLine(JBColor.border(), 0, 0, 1, 0),
                JBUI.Borders.empty(4, 4, 3, 4),
                false
        );
        setBorder(border);

        setBackground(super.getBackground());

        leftLabel = new JBLabel();
        add(leftLabel, BorderLayout.WEST);

        rightLabel = new JBLabel();
        rightLabel.setEnabled(false);
        add(rightLabel, BorderLayout.EAST);
    }

    public void updateSelectedModel(@Nullable InspectorModel model) {
        ApplicationManager.getApplication().executeOnPooledThread(() -> {

            // Any exception from getPresentation is swallowed and treated like a null model, so
            // the labels are blanked instead of keeping the previous model's text.
            InspectorModel.InfoPresentation infoPresentation = ReadAction.compute(() -> {
                if (model == null) {
                    return null;
                }
                try {
                    return model.getPresentation();
                } catch (Exception e) {
                    return null;
                }
            });

            // Labels are only changed on the UI thread. Each call starts its own pooled task, so
            // when calls overlap, the last task to reach this point sets the final text.
            ApplicationManager.getApplication().invokeLater(() -> {
                leftLabel.setIcon(infoPresentation == null ? null : infoPresentation.getIcon());
                leftLabel.setText(infoPresentation == null ? null : infoPresentation.getTitle());
                rightLabel.setText(infoPresentation == null ? null : infoPresentation.getDescription());
            });
        });
    }
}
