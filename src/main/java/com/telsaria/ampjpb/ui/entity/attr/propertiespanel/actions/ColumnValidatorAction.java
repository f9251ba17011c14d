/*
 * Checks a newly entered column name for the edited attribute against columns the entity already
 * uses, and warns the user about each clash. fire reads the "column" value from the form and stops
 * early when it is blank or still equals the previous physical column. Otherwise it compares the
 * name with the discriminator column, the entity's own attributes (skipping the one being edited),
 * its inherited attributes and the embedded attribute overrides that EntityDesignHelper fetches.
 * No check stops the others, and nothing in the form is changed or blocked, so the edit stands
 * whatever the warnings say.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions;

import com.telsaria.ampintellij.notifydialog.HNotificationManager;
import com.telsaria.ampjpb.backend.ed.EntityDesignHelper;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.EntityAttributeModel;
import com.telsaria.ampjpb.model.EntityModel;
import com.telsaria.ampjpb.ui.entity.attr.EntityAttributeBean;
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm;
import com.telsaria.ampjpb.ui.entity.attr.PropertyAction;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Map;
import java.util.Objects;

import static com.telsaria.ampjpb.msg.EntityResourceBundle.message;

public class ColumnValidatorAction implements PropertyAction {
    private final Project project;
    private final JpaAttributeForm props;
    private final EntityModel entity;
    private final EntityAttributeBean attributeItem;
    private final HNotificationManager notificationManager;
    private final EntityAttributeModel attributePrev;

    public ColumnValidatorAction(Project project, JpaAttributeForm props, EntityModel entity, EntityAttributeBean attributeItem, EntityAttributeModel attributePrev) {
        this.project = project;
        this.props = props;
        this.entity = entity;
        this.attributeItem = attributeItem;
        this.notificationManager = HNotificationManager.getInstance(project);
        this.attributePrev = attributePrev;
    }

    @Override
    public void fire(String propertyId) {
        // The cast needs the form to hold a String or null here; any other type throws
        // ClassCastException before a check runs.
        String columnName = ((String) props.getPropertyValue("column"));
        // Blank input and an unchanged column both skip every check, so re-confirming an
        // attribute's own existing column never warns about itself.
        if (StringUtil.isEmptyOrSpaces(columnName)
                || Objects.equals(attributePrev.getColumnPhysical(), columnName)) {
            return;
        }

        String entityFqn = entity.getFqn();
        // Check whether the column name is the same as the discriminator column name
        if (Objects.equals(columnName, entity.getDiscriminatorColumnName())) {
            notificationManager.showNotification(message("AttributePropertiesPanel.warning.caption"),
                    message("ExistingColumnNameValidator.attributeNameEqualsDiscriminatorColumn", columnName, entityFqn),
                    NotificationType.WARNING);
        }

        // Checks if another attribute of the entity has such a column (inherited attributes are checked below)
        for (EntityAttribute attribute : entity.getAttributes()) {
            // The edited attribute is excluded by reference, not by equals; any other attribute
            // with the same column adds one warning each, so two clashing attributes give two
            // notifications.
            if (attribute != attributeItem.getItem()
                    && Objects.equals(columnName, attribute.getColumn())) {
                notificationManager.showNotification(message("AttributePropertiesPanel.warning.caption"),
                        message("ExistingColumnNameValidator.errorMessageNamed", columnName, entityFqn),
                        NotificationType.WARNING);
            }
        }
        // Check if an inherited attribute has such a column
        for (EntityAttribute attribute : entity.getInheritedAttributes()) {
            // There is no self-exclusion here, so any inherited attribute mapped to the same
            // column warns. For example, a column "code" used by an own attribute and an inherited
            // one gives two warnings.
            if (Objects.equals(columnName, attribute.getColumn())) {
                notificationManager.showNotification(message("AttributePropertiesPanel.warning.caption"),
                        message("ExistingColumnNameValidator.errorMessageInherited", columnName, entityFqn),
                        NotificationType.WARNING);
            }
        }

        // Check if an embedded attribute has such a column
        Map<String, EntityDesignHelper.AttributeOverrideStore> embeddedAttrs =
                EntityDesignHelper.getInstance(project).fetchEmbeddedAttributes(entity);

        // Only the override store values are scanned and the map keys are unused; each matching
        // embedded attribute raises its own notification.
        for (EntityDesignHelper.AttributeOverrideStore embeddedAttr : embeddedAttrs.values()) {
            if (Objects.equals(columnName, embeddedAttr.getAttribute().getColumn())) {
                notificationManager.showNotification(message("AttributePropertiesPanel.warning.caption"),
                        message("ExistingColumnNameValidator.errorMessageEmbedded", columnName, entityFqn),
                        NotificationType.WARNING);
            }
        }
    }
}
