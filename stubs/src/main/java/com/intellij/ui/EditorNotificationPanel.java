// Stand-in for the IntelliJ Platform's EditorNotificationPanel: the strip above an editor with a message and action links.
package com.intellij.ui;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.fileEditor.FileEditor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;

public class EditorNotificationPanel extends JPanel {
    public enum Status { Info, Success, Warning, Error, Promo }

    protected final JLabel myLabel = new JLabel();
    private final JPanel myLinks = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));
    private final FileEditor myFileEditor;

    public EditorNotificationPanel() { this((FileEditor) null, Status.Info); }

    public EditorNotificationPanel(@NotNull Status status) { this(null, status); }

    public EditorNotificationPanel(@Nullable FileEditor fileEditor, @NotNull Status status) {
        super(new BorderLayout(8, 0));
        myFileEditor = fileEditor;
        setBackground(switch (status) {
            case Warning -> new Color(0xFFF6DE);
            case Error -> new Color(0xFFEBEC);
            case Success -> new Color(0xEBF5EA);
            case Promo -> new Color(0xEEF5FF);
            default -> new Color(0xF2F4F9);
        });
        setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        myLinks.setOpaque(false);
        add(myLabel, BorderLayout.WEST);
        add(myLinks, BorderLayout.CENTER);
    }

    public @Nullable FileEditor getFileEditor() { return myFileEditor; }

    public void setText(@Nullable String text) { myLabel.setText(text); }

    public @Nullable String getText() { return myLabel.getText(); }

    public @NotNull EditorNotificationPanel text(@NotNull String text) { setText(text); return this; }

    public @NotNull EditorNotificationPanel icon(@Nullable Icon icon) { myLabel.setIcon(icon); return this; }

    public @NotNull HyperlinkLabel createActionLabel(@NotNull String text, @NotNull Runnable action) { return createActionLabel(text, action, true); }

    public @NotNull HyperlinkLabel createActionLabel(@NotNull String text, @NotNull Runnable action, boolean showInIdeTooltip) {
        HyperlinkLabel label = new HyperlinkLabel(text);
        label.addHyperlinkListener(e -> action.run());
        myLinks.add(label);
        revalidate();
        return label;
    }

    public @NotNull HyperlinkLabel createActionLabel(@NotNull String text, @NotNull String actionId) { return createActionLabel(text, actionId, true); }

    /** A link that runs the registered action of this id. */
    public @NotNull HyperlinkLabel createActionLabel(@NotNull String text, @NotNull String actionId, boolean showInIdeTooltip) {
        return createActionLabel(text, () -> {
            AnAction action = ActionManager.getInstance().getAction(actionId);
            if (action != null) ActionUtil.invokeAction(action, DataManager.getInstance().getDataContext(this));
        }, showInIdeTooltip);
    }
}
