/*
 * Handles changes to an attribute's mappedBy value. When the value is the "create inverse
 * attribute ..." entry and the cardinality is one-to-many, one-to-one or many-to-many, it builds a
 * model for the inverse attribute on the related entity. It then asks the panel to show a creation
 * window for that model, with the properties that follow from this association locked. Any
 * non-null value, including that entry, is then stored on the previous attribute model. Events
 * that arrive before the panel has finished initializing are ignored.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory;

import com.google.common.collect.ImmutableList;
import com.telsaria.ampjpb.backend.ed.EntityDesignHelper;
import com.telsaria.ampjpb.model.AssociationType;
import com.telsaria.ampjpb.model.Datatype;
import com.telsaria.ampjpb.model.Datatypes;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.EntityAttributeModel;
import com.telsaria.ampjpb.model.EntityModel;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.ui.entity.attr.CreateAttributeWindow;
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.JpaAttributePropertiesPanel;
import com.telsaria.ampjpb.util.HProjectUtils;
import com.telsaria.ampjpb.util.annotation.JoinTable;
import com.intellij.openapi.project.Project;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Objects;

public class MappedByValueChangeListener implements PropertyChangeListener {

    /**
     * These properties are locked in the inverse-attribute window because they are derived from
     * the association being edited.
     */
    public static final List<String> READ_ONLY_PROPERTIES = ImmutableList.of(
            "mappingType",
            "cardinality",
            "type",
            "owner",
            "direction",
            "associationType",
            "joinTableName",
            "joinColumnName",
            "inverseJoinColumnName"
    );

    private final Project project;
    private final JpaAttributePropertiesPanel panel;
    private final JpaAttributeForm props;
    private final EntityModel entity;
    private final EntityAttributeModel attributePrev;

    public MappedByValueChangeListener(Project project, JpaAttributePropertiesPanel panel, JpaAttributeForm props,
                                       EntityModel entity, EntityAttributeModel attributePrev) {
        this.project = project;
        this.panel = panel;
        this.props = props;
        this.entity = entity;
        this.attributePrev = attributePrev;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {

        if (!panel.isInitCompleted()) {
            // Ignore changes made before the panel is initialized
            return;
        }

        String value = (String) event.getNewValue();
        Object cardinality = props.getPropertyValue("cardinality");
        // Many-to-one and a null cardinality never open the window; only the mappedBy value is
        // stored.
        if (Objects.equals("create inverse attribute ...", value) &&
                (cardinality == EntityAttribute.Cardinality.ONE_TO_MANY ||
                        cardinality == EntityAttribute.Cardinality.ONE_TO_ONE ||
                        cardinality == EntityAttribute.Cardinality.MANY_TO_MANY)) {
            Datatype attrType = (Datatype) props.getPropertyValue("type");
            // The related side has to be an entity; any other type throws IllegalStateException.
            if (!(attrType instanceof Entity)) {
                throw new IllegalStateException("Related datatype for bidirectional mapping should be instance of Entity class");
            }
            Entity relatedEntity = (Entity) attrType;
            // The inverse name is the current entity's class name with a lowercase first letter;
            // for many-to-many it is then turned into its plural form with
            // HProjectUtils.pluralForm.
            String invName = lowerCaseFirst(entity.getClassName());
            if (cardinality == EntityAttribute.Cardinality.MANY_TO_MANY) {
                invName = HProjectUtils.pluralForm(invName);
            }
            EntityAttribute.MappingType invMappingType = EntityAttribute.MappingType.ASSOCIATION;
            EntityAttribute.Cardinality invCardinality;
            boolean owner;
            // One-to-many maps to a many-to-one inverse that never owns the relation. One-to-one
            // and many-to-many keep their cardinality and flip the owner flag, so owner=true here
            // gives owner=false on the inverse. A null owner value would fail to unbox.
            if (cardinality == EntityAttribute.Cardinality.ONE_TO_MANY) {
                invCardinality = EntityAttribute.Cardinality.MANY_TO_ONE;
                owner = false;
            } else if (cardinality == EntityAttribute.Cardinality.ONE_TO_ONE) {
                invCardinality = EntityAttribute.Cardinality.ONE_TO_ONE;
                owner = !(Boolean) props.getPropertyValue("owner");
            } else {
                invCardinality = EntityAttribute.Cardinality.MANY_TO_MANY;
                owner = !(Boolean) props.getPropertyValue("owner");
            }
            // The inverse column name is generated from the derived name, cardinality and owner
            // flag, relative to the current entity.
            String invColumn = EntityDesignHelper.getInstance(project)
                    .generateAttributeColumnName(invName, invMappingType, invCardinality, entity, owner);

            EntityAttributeModel mappedByAttribute = new EntityAttributeModel(
                    invName,
                    entity,
                    invMappingType,
                    invColumn,
                    invCardinality
            );
            AssociationType associationType = (AssociationType) props.getPropertyValue("associationType");
            if (associationType != null) {
                // The inverse copies this attribute's association type in its inverse form, but
                // only when one is set.
                mappedByAttribute.setAssociationType(associationType.getInverseType());
            }
            mappedByAttribute.setCollectionType((Datatypes.CollectionDatatype) props.getPropertyValue("collectionType"));
            mappedByAttribute.setOwner(owner);
            // Only an owning many-to-many inverse starts with an empty JoinTable.
            if (cardinality == EntityAttribute.Cardinality.MANY_TO_MANY && owner) {
                mappedByAttribute.setJoinTable(new JoinTable());
            }
            // Join columns are generated only when the current entity has a composite key type.
            if (entity.getCompKeyType() != null) {
                mappedByAttribute.setJoinColumns(panel.generateJoinColumns(mappedByAttribute, entity));
            }

            String windowCaption = EntityResourceBundle.message("AttributePropertiesPanel.createMappedAttribute");
            CreateAttributeWindow createAttributeWindow = new CreateAttributeWindow(project, relatedEntity, mappedByAttribute, windowCaption, false);
            createAttributeWindow.setReadOnly(READ_ONLY_PROPERTIES, true);
            if (cardinality == EntityAttribute.Cardinality.MANY_TO_MANY || cardinality == EntityAttribute.Cardinality.ONE_TO_ONE) {
                createAttributeWindow.setReadOnly("owner", true);
            }
            createAttributeWindow.setCheckInverseAttributeEnabled(false);

            panel.showInverseAttributeWindow(createAttributeWindow, entity, relatedEntity);
        }

        if (value != null) {
            attributePrev.setMappedBy(value);
        }
    }

    /**
     * Example: "Order" becomes "order"; a one-character name such as "A" goes through toLowerCase
     * and becomes "a". A null name throws.
     */
    private String lowerCaseFirst(String s) {
        return s.length() > 1 ? Character.toLowerCase(s.charAt(0)) + s.substring(1) : s.toLowerCase();
    }
}
