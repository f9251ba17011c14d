/*
 * Keeps the association side of the attribute form consistent when the owner flag or related
 * values change. One-to-many attributes only get their mappedBy choices reloaded. For many-to-many
 * and one-to-one, the owner flag and association type decide whether a join table applies. A
 * non-owning side shows mappedBy, drops the column and warns when the chosen counterpart is not an
 * owner either. An owning side drops mappedBy and, when both entities allow it, enables the join
 * table fields and generates names.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions;

import com.telsaria.ampintellij.notifydialog.HNotificationManager;
import com.telsaria.ampjpb.model.AssociationType;
import com.telsaria.ampjpb.model.Datatype;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.ui.entity.attr.EntityAttributeBean;
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm;
import com.telsaria.ampjpb.ui.entity.attr.PropertyAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.JpaAttributePropertiesPanel;
import com.telsaria.ampjpb.util.annotation.JoinTable;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;

public class OwnerChangeAction implements PropertyAction {
  private final Project project;
  private final JpaAttributePropertiesPanel panel;
  private final JpaAttributeForm props;
  private final EntityAttributeBean attributeItem;

  public OwnerChangeAction(
      Project project,
      JpaAttributePropertiesPanel panel,
      JpaAttributeForm props,
      EntityAttributeBean attributeItem
  ) {
    this.project = project;
    this.panel = panel;
    this.props = props;
    this.attributeItem = attributeItem;
  }

  @Override
  public void fire(String propertyId) {
    EntityAttribute.Cardinality cardinality = EntityAttribute.Cardinality.class.cast(
        props.getPropertyValue("cardinality"));

    Datatype attrType = (Datatype) props.getPropertyValue("type");

    if (cardinality == EntityAttribute.Cardinality.ONE_TO_MANY) {
      panel.initMappedBy(attrType, props);
    }

    if (cardinality == EntityAttribute.Cardinality.MANY_TO_MANY
        || cardinality == EntityAttribute.Cardinality.ONE_TO_ONE) {
      // The owner value is unboxed here, so the form must hold a non-null Boolean for these
      // cardinalities.
      boolean owner = (Boolean) props.getPropertyValue("owner");

      AssociationType associationType = AssociationType.class.cast(
          props.getPropertyValue("associationType"));
      // A join table is needed only on the owning side with a join-table association type. In
      // every other case its fields are disabled and the bean's join table is reset to the null
      // marker.
      boolean needJoinTable = owner && (associationType == AssociationType.JoinTableMappedBy
          || associationType == AssociationType.JoinTableMtM);
      if (!needJoinTable) {
        panel.disableJoinTableFields();
        attributeItem.setJoinTable(JoinTable.NULL_ANNOTATION);
      }

      // The non-owning side maps through mappedBy, so the column is hidden and cleared before the
      // mappedBy options are reloaded for the target type.
      if (!owner) {
        props.setVisibleField("mappedBy", true);
        props.setVisibleField("column", false);
        props.setPropertyValue("column", null);

        panel.initMappedBy(attrType, props);

        String mappedByValue = (String) props.getPropertyValue("mappedBy");
        if (mappedByValue != null) {
          // The target type is cast to Entity here. The warning fires only when the named
          // counterpart exists on the target and also reports isOwner as false.
          EntityAttribute attributeMappedBy = ((Entity) attrType).getAttributeEx(mappedByValue);
          String attrName = (String) props.getPropertyValue("name");
          if (attributeMappedBy != null
              && !attributeMappedBy.isOwner()) {
            HNotificationManager.getInstance(project)
                .showNotification(EntityResourceBundle.message("AttributePropertiesPanel.warning.caption"),
                    EntityResourceBundle.message("AttributePropertiesPanel.warningMappedBy", attrName),
                    NotificationType.WARNING);
          }
        }
      } else {
        // Join table handling applies only when the target is an Entity and neither this entity
        // nor the target has a complex composite key.
        if (attrType instanceof Entity
            && !panel.getEntity().isEntityWithComplexCompKey()
            && !((Entity) attrType).isEntityWithComplexCompKey()) {
          if (needJoinTable) {
            panel.enableJoinTableFields();
          }

          // A fresh join table and generated names are set up only when no name exists yet, or
          // when the name is the literal NULL while a join table is needed, so names the user
          // entered are kept.
          if (props.getPropertyValue("joinTableName") == null
              || ("NULL".equals(props.getPropertyValue("joinTableName"))
              && needJoinTable)) {
            attributeItem.setJoinTable(new JoinTable());
            // Name generation runs inside a read action executed synchronously, so the names are
            // set before fire returns.
            ReadAction.nonBlocking(() -> {
              panel.generateJoinTableNames();
              return true;
            }).executeSynchronously();
          }
        } else {
          panel.disableJoinTableFields();
          panel.setJoinTable(JoinTable.NULL_ANNOTATION);
        }
        // The owning side never uses mappedBy, so it is hidden and its value cleared.
        props.setVisibleField("mappedBy", false);
        props.setPropertyValue("mappedBy", null);
      }
    }
  }
}
