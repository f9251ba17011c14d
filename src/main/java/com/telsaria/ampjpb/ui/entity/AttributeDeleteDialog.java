/*
 * Confirmation dialog for deleting an attribute that shows the given message and a safe-delete
 * checkbox, whose state is kept between uses in the application-level PropertiesComponent under
 * ATTRIBUTE_SAFE_DELETE. The caller learns the choice from the exit code: SAFE_DELETE_CODE when OK
 * is pressed with the box ticked, otherwise OK_EXIT_CODE.
 */
package com.telsaria.ampjpb.ui.entity;

import com.telsaria.ampintellij.msg.MainResourceBundle;
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AttributeDeleteDialog extends HDialogWrapper {
    public static final String ATTRIBUTE_SAFE_DELETE = "AttributeDeleteDialog.safeDelete";
    /**
     * Returned instead of OK_EXIT_CODE, so callers can tell a safe delete from a plain
     * confirmation.
     */
    public static final int SAFE_DELETE_CODE = 10;
    private String message;
    private JBCheckBox safeDeleteField;
    private PropertiesComponent propertiesComponent;

    public AttributeDeleteDialog(@NotNull Project project, String message) {
        super(project);
        this.message = message;
        this.propertiesComponent = PropertiesComponent.getInstance();
        // init() builds the center panel, which reads message and propertiesComponent, so both
        // must be assigned before this call.
        init();
        setTitle(MainResourceBundle.message("ConfirmDialog.title"));
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        JPanel centerPanel = new JPanel(new BorderLayout(0, JBUI.scale(10)));

        JBLabel messageLab = new JBLabel(message);
        centerPanel.add(messageLab, BorderLayout.CENTER);

        safeDeleteField = new JBCheckBox(EntityResourceBundle.message("AttributeDeleteDialog.safeDeleteField"));
        // Preselects the box from the stored value; isTrueValue gives false when the key has never
        // been saved.
        safeDeleteField.setSelected(propertiesComponent.isTrueValue(ATTRIBUTE_SAFE_DELETE));
        centerPanel.add(safeDeleteField, BorderLayout.SOUTH);

        return centerPanel;
    }

    @Override
    protected void doOKAction() {
        boolean safeDelete = safeDeleteField.isSelected();
        // Storing the choice before closing makes the next dialog open with the same box state.
        propertiesComponent.setValue(ATTRIBUTE_SAFE_DELETE, safeDelete);
        int exitCode = safeDelete ? SAFE_DELETE_CODE : OK_EXIT_CODE;
        close(exitCode);
    }
}
