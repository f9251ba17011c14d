// Stand-in for the IntelliJ Platform's CreateFileFromTemplateDialog: asks a new file's name and kind, checks the
// name with the validator and hands both to the creator.
package com.intellij.ide.actions;

import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.InputValidator;
import com.intellij.openapi.ui.InputValidatorEx;
import com.intellij.openapi.ui.Messages;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.function.Consumer;

public class CreateFileFromTemplateDialog extends DialogWrapper {
    private final JTextField nameField = new JTextField(30);
    private final JComboBox<Kind> kindCombo = new JComboBox<>();
    private InputValidator validator;

    private record Kind(String name, Icon icon, String templateName) {
    }

    protected CreateFileFromTemplateDialog(@NotNull Project project) {
        super(project, true);
        kindCombo.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
                super.getListCellRendererComponent(list, value, index, selected, focus);
                if (value instanceof Kind kind) {
                    setText(kind.name());
                    setIcon(kind.icon());
                }
                return this;
            }
        });
        init();
    }

    public static @NotNull Builder createDialog(@NotNull Project project) {
        return new Builder(new CreateFileFromTemplateDialog(project));
    }

    @Override
    protected @Nullable JComponent createCenterPanel() {
        JPanel panel = new JPanel(new GridLayout(0, 2, 8, 8));
        panel.add(new JLabel("Name:"));
        panel.add(nameField);
        panel.add(new JLabel("Kind:"));
        panel.add(kindCombo);
        return panel;
    }

    @Override
    public @Nullable JComponent getPreferredFocusedComponent() {
        return nameField;
    }

    @Override
    protected void doOKAction() {
        String name = nameField.getText().trim();
        // A rejected name gets a separate error dialog, and this dialog stays open. The IntelliJ
        // Platform dialog shows the validator's error text inline, next to the name field.
        if (validator != null && !(validator.checkInput(name) && validator.canClose(name))) {
            String error = validator instanceof InputValidatorEx ex ? ex.getErrorText(name) : null;
            Messages.showErrorDialog(getContentPanel(), error != null ? error : "Invalid name: " + name, getTitle());
            return;
        }
        super.doOKAction();
    }

    public interface FileCreator<T> {
        @Nullable T createFile(@NotNull String name, @NotNull String templateName);

        @NotNull String getActionName(@NotNull String name, @NotNull String templateName);

        default boolean startInWriteAction() {
            return true;
        }
    }

    public static final class Builder {
        private final CreateFileFromTemplateDialog dialog;

        private Builder(@NotNull CreateFileFromTemplateDialog dialog) {
            this.dialog = dialog;
        }

        public @NotNull Builder setTitle(@NotNull String title) {
            dialog.setTitle(title);
            return this;
        }

        public @NotNull Builder setDefaultText(@NotNull String text) {
            dialog.nameField.setText(text);
            return this;
        }

        public @NotNull Builder addKind(@NotNull String kind, @Nullable Icon icon, @NotNull String templateName) {
            dialog.kindCombo.addItem(new Kind(kind, icon, templateName));
            return this;
        }

        public @NotNull Builder setValidator(@Nullable InputValidator validator) {
            dialog.validator = validator;
            return this;
        }

        /** Shows the dialog; on OK creates the file with the creator and passes it to the consumer. */
        public <T> void show(@NotNull String errorTitle, @Nullable String selectedItem, @NotNull FileCreator<T> creator,
                             @NotNull Consumer<? super T> elementConsumer) {
            if (selectedItem != null) {
                for (int i = 0; i < dialog.kindCombo.getItemCount(); i++) {
                    if (dialog.kindCombo.getItemAt(i).templateName().equals(selectedItem)) dialog.kindCombo.setSelectedIndex(i);
                }
            }
            if (!dialog.showAndGet()) return;
            String name = dialog.nameField.getText().trim();
            Kind kind = (Kind) dialog.kindCombo.getSelectedItem();
            String templateName = kind == null ? "" : kind.templateName();
            try {
                T created = creator.startInWriteAction()
                        ? WriteAction.compute(() -> creator.createFile(name, templateName))
                        : creator.createFile(name, templateName);
                if (created != null) elementConsumer.accept(created);
            } catch (RuntimeException e) {
                Messages.showErrorDialog(e.getMessage(), errorTitle);
            }
        }
    }
}
