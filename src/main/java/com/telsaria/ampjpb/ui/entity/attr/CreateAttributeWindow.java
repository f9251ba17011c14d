/*
 * Dialog for creating one attribute of an entity, wrapping a JpaAttributePropertiesPanel bound to
 * the new attribute. OK commits the panel's edits and, if enabled, checks the inverse attribute
 * before closing. Cancel may offer to delete a related attribute generated during editing.
 * Validation, focus, field visibility and read-only state are delegated to the panel, and callers
 * read the result through getAttribute. The flag setters only take effect if called before the
 * user confirms or cancels.
 */
package com.telsaria.ampjpb.ui.entity.attr;

import com.telsaria.ampintellij.ui.StudioMigPanel;
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.EntityAttributeModel;
import com.telsaria.ampjpb.ui.RelatedAttributeRemover;
import com.telsaria.ampjpb.ui.entity.ToResizeDialogListener;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.JpaAttributePropertiesPanel;
import com.telsaria.ampjpb.util.CacheHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreateAttributeWindow extends HDialogWrapper {
    private final JPanel centerPanel;
    private final Entity entity;
    /**
     * Same model instance passed to the constructor; getAttribute returns it, and cancel uses it
     * to look up a related attribute.
     */
    private final EntityAttribute attribute;
    private final JpaAttributePropertiesPanel attributesPanel;
    /**
     * Starts true whatever the constructor argument is; only setCheckInverseAttributeEnabled
     * changes it, and doOKAction reads it.
     */
    private boolean checkInverseAttributeEnabled = true;
    /**
     * When false, cancelling closes without asking about a related attribute.
     */
    private boolean removeInverseAttributeOnCancel = true;

    public CreateAttributeWindow(Project project, Entity entity,
                                 EntityAttributeModel newAttribute, String caption,Boolean checkInverseAttributeEnabled) {
        super(project);
        this.entity = entity;
        this.attribute = newAttribute;

        // Every attribute created here is marked persistent before the panel is built.
        newAttribute.setPersistent(true);

        setTitle(caption);
        setResizable(false);

        centerPanel = new StudioMigPanel();

        EntityAttributeBean attributeBean = new EntityAttributeBean(newAttribute);

        // The last argument is the negated constructor flag, so it reaches only the panel and not
        // the checkInverseAttributeEnabled field.
        attributesPanel = new JpaAttributePropertiesPanel( project,
                entity.getModel(),
                attributeBean,
                new CacheHolder(),
                null,
                true,
                !checkInverseAttributeEnabled
        );
        // Property changes in the panel are reported to a listener that holds this dialog.
        attributesPanel.setAttributePropertyChangedListener(new ToResizeDialogListener(this));
        centerPanel.add(attributesPanel);

        // init must run after centerPanel is assigned, because DialogWrapper calls
        // createCenterPanel while building its content.
        init();
    }

    @Override
    @Nullable
    protected JComponent createCenterPanel() {
        return centerPanel;
    }

    @Override
    public void doCancelAction() {
        // during editing new attribute, 'dummy' related attribute may be created.
        // We need to remove it if we cancel the attribute edit, and related attribute already generated
        if (removeInverseAttributeOnCancel) {
            RelatedAttributeRemover relatedAttributeRemover = RelatedAttributeRemover.getInstance(project);
            if (relatedAttributeRemover.isRelatedAttributeExists(entity, attribute)) {
                relatedAttributeRemover.showDeleteRelatedAttributeDialog(entity, attribute);
            }
        }
        // The dialog closes after the check whether or not a related attribute was found.
        super.doCancelAction();
    }

    @Override
    protected void doOKAction() {
        // Edits are committed first, then the optional inverse check runs, then the dialog closes.
        attributesPanel.commit();
        if (checkInverseAttributeEnabled)
            attributesPanel.checkInverse();
        super.doOKAction();
    }

    @Override
    @NotNull
    protected List<ValidationInfo> doValidateAll() {
        // A non-empty list marks the form invalid, and DialogWrapper keeps the dialog open and
        // shows the messages.
        return attributesPanel.doValidateForm();
    }

    @Override
    protected void createDefaultActions() {
        super.createDefaultActions();
        // Replaces the inherited OK action so that triggerCommit runs on the panel before the
        // standard OK handling.
        myOKAction = new OkAction() {
            @Override
            protected void doAction(ActionEvent e) {
                attributesPanel.triggerCommit();
                super.doAction(e);
            }
        };
    }

    public EntityAttribute getAttribute() {
        return attribute;
    }

    public void setVisibleField(String propertyId, boolean visible) {
        attributesPanel.setVisibleField(propertyId, visible);
    }

    public void setAddAttributeToEditedEntityHandler(AddAttributeToEditedEntityHandler addAttributeHandler) {
        attributesPanel.setAddAttributeToEditedEntityHandler(addAttributeHandler);
    }

    public void setReadOnly(String propertyId, boolean readonly) {
        attributesPanel.setReadOnly(propertyId, readonly);
    }

    /**
     * Applies the flag one id at a time; an empty collection changes nothing.
     */
    public void setReadOnly(Collection<String> propertyIds, boolean readonly) {
        for (String id : propertyIds) {
            attributesPanel.setReadOnly(id, readonly);
        }
    }

    /**
     * Controls whether OK runs the panel's inverse check; the constructor's flag does not set this
     * field.
     */
    public void setCheckInverseAttributeEnabled(boolean checkInverseAttributeEnabled) {
        this.checkInverseAttributeEnabled = checkInverseAttributeEnabled;
    }

    public void setRemoveInverseAttributeOnCancel(boolean removeInverseAttributeOnCancel) {
        this.removeInverseAttributeOnCancel = removeInverseAttributeOnCancel;
    }

    public void predefineColumnName(String columnName) {
        attributesPanel.predefineColumnName(columnName);
    }

    @Nullable
    @Override
    public JComponent getPreferredFocusedComponent() {
        return attributesPanel.getPreferredFocusedComponent();
    }

}
