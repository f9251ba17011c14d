/*
 * Reconfigures the attribute form after its type changes: it decides which fields are visible,
 * resets dependent values and refreshes choice lists for the new type. It compares the new type
 * with the previous one held in attributePrev, then stores the new type and mapping there, so each
 * call sees what the last one left. Transient attributes stop right after the attribute overrides
 * visibility is set. Entity types drive the cardinality, mappedBy and join table options, while
 * other types get converter choices instead.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions;

import com.telsaria.ampjpb.backend.ed.annotation.attr.LobAnnotation;
import com.telsaria.ampjpb.model.BaseEntity;
import com.telsaria.ampjpb.model.Datatype;
import com.telsaria.ampjpb.model.Datatypes;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.EntityAttributeModel;
import com.telsaria.ampjpb.model.EntityModel;
import com.telsaria.ampjpb.ui.RelatedAttributeRemover;
import com.telsaria.ampjpb.ui.entity.attr.EntityAttributeBean;
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm;
import com.telsaria.ampjpb.ui.entity.attr.PropertyAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.JpaAttributePropertiesPanel;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory.CardinalityField;
import com.telsaria.ampjpb.ui.propertyform.FormComboBox;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class TypeChangedAction implements PropertyAction {
  /**
   * Precision and scale written when a BigDecimal attribute still holds 0 for them.
   */
  public static final int DEFAULT_PRECISION = 19;
  public static final int DEFAULT_SCALE = 2;

  private final JpaAttributePropertiesPanel panel;
  private final JpaAttributeForm form;
  private final EntityAttributeModel attributePrev;
  private final EntityAttributeBean attributeItem;
  private final JpaAttributeForm props;
  private final EntityModel entity;

  private final RelatedAttributeRemover relatedAttributeRemover;

  public TypeChangedAction(
      JpaAttributePropertiesPanel panel,
      JpaAttributeForm form,
      EntityAttributeModel attributePrev,
      EntityAttributeBean attributeItem,
      JpaAttributeForm props,
      EntityModel entity,
      RelatedAttributeRemover relatedAttributeRemover
  ) {
    this.panel = panel;
    this.form = form;
    this.attributePrev = attributePrev;
    this.attributeItem = attributeItem;
    this.props = props;
    this.entity = entity;
    this.relatedAttributeRemover = relatedAttributeRemover;
  }

  @Override
  public void fire(String propertyId) {
    // The new type is read from the value model of the fired property, so this action expects to
    // be registered on the type property.
    Datatype type = Datatype.class.cast(form.getValueModel(propertyId).getValue());
    Datatype prevType = attributePrev.getType();

    EntityAttribute.MappingType mappingValue = EntityAttribute.MappingType.class.cast(
        form.getValueModel("mappingType").getValue());

    // Update visible field for attr
    boolean showAttributeOverrides = mappingValue == EntityAttribute.MappingType.EMBEDDED;

    panel.setVisibleField("attributeOverrides", showAttributeOverrides);

    // Transient attributes have no column mapping, so nothing below applies to them.
    if (attributeItem.isTransient()) {
      return;
    }

    EntityAttributeModel attributeModel = attributeItem.getItem();

    // Temporal type init
    if (Datatypes.BasicDatatype.Date == type) {
      // Only the Date basic type gets a temporal type; every other type clears it.
      attributeModel.setTemporalType(EntityAttribute.TemporalType.DATE);
    } else {
      attributeModel.setTemporalType(null);
    }

    // Id and generation
    if (Arrays.asList(Datatypes.BasicDatatype.Integer,
        Datatypes.BasicDatatype.Long,
        Datatypes.BasicDatatype.PInt,
        Datatypes.BasicDatatype.PLong,
        Datatypes.BasicDatatype.UUID
    ).contains(type)) {
      // The generation strategy is shown only for id attributes that are not embedded. The
      // sequence fields are then refreshed by running SequenceTypeAction as if sequenceType had
      // changed.
      boolean isNonEmbeddableId = attributeModel.isId() && !attributeItem.isEmbedded();
      props.setVisibleField("generatedStrategy", isNonEmbeddableId);
      new SequenceTypeAction(props, panel).fire("sequenceType");

    } else {
      // Types outside the list above hide the strategy and all generator fields.
      List<String> sequenceGeneratorFields = Arrays.asList("generatedStrategy",
          "sequenceType",
          "generatorName",
          "sequenceOrTableGeneratorName",
          "allocationSize",
          "initialValue");
      for (String field : sequenceGeneratorFields) {
        props.setVisibleField(field, false);
      }
    }

    // Number precision, scale
    if (Datatypes.BasicDatatype.BigDecimal == type) {
      props.setVisibleField("scale", true);
      props.setVisibleField("precision", true);
      // Zero counts as unset: precision 0 becomes 19 and scale 0 becomes 2, while any other value
      // already chosen is kept.
      if (Objects.equals(0, form.getPropertyValue("precision"))) {
        form.setPropertyValue("precision", DEFAULT_PRECISION);
      }
      if (Objects.equals(0, form.getPropertyValue("scale"))) {
        form.setPropertyValue("scale", DEFAULT_SCALE);
      }
    } else {
      props.setVisibleField("scale", false);
      props.setVisibleField("precision", false);
    }

    // Update mappedBy values
    if (prevType != null
        && !prevType.equals(type)
        && attributePrev.getMappingType() == EntityAttribute.MappingType.ASSOCIATION) {
      form.setPropertyValue("mappedBy", null);
      panel.initMappedBy(type, form);
    }

    // Update cardinality values
    if (type instanceof Entity) {
      panel.setVisibleField("converter", false);

      CardinalityField cardinalityField = (CardinalityField) form.getFieldNN("cardinality");
      EntityAttribute.Cardinality cardinality = cardinalityField.getSelectedCardinality();

      // For a BaseEntity target, one-to-many is removed from the options unless this entity is a
      // mapped superclass. Otherwise the panel's full set of cardinality options is added back.
      if (type instanceof BaseEntity && !entity.isMappedSuperclass()) {
        cardinalityField.removeCardinality(EntityAttribute.Cardinality.ONE_TO_MANY);
      } else {
        cardinalityField.addCardinality(panel.getCardinalityOptions());
      }

      // The previous selection is restored only when it is still offered.
      if (cardinalityField.containsCardinality(cardinality)) {
        cardinalityField.setSelectedCardinality(cardinality);
      }

      // The cardinality tested here is the one read before the options were changed.
      if (cardinality == EntityAttribute.Cardinality.ONE_TO_MANY
          || cardinality == EntityAttribute.Cardinality.MANY_TO_MANY
          || cardinality == EntityAttribute.Cardinality.ONE_TO_ONE) {
        panel.initMappedBy(type, form);
      }

      // Join table fields are enabled for an owning many-to-many attribute of a non-embeddable
      // entity, unless either side has a complex composite key.
      if (cardinality == EntityAttribute.Cardinality.MANY_TO_MANY
          && attributeItem.isOwner()
          && !panel.entity.isEmbeddable()) {
        if (!((Entity) type).isEntityWithComplexCompKey()
            && !panel.getEntity().isEntityWithComplexCompKey()) {
          panel.enableJoinTableFields();
        }
      }
      panel.updateVisibleColumnField((Entity) type, form);
    } else {
      ((FormComboBox) form.getFieldNN("mappedBy")).removeAllElements();
      panel.setVisibleField("converter",
          type != null && !attributeItem.isId() && !attributeItem.isElementCollection()
              && !attributeItem.isVersion()
      );
      panel.initConvertersField(type, form);
    }

    if (mappingValue == EntityAttribute.MappingType.ELEMENT_COLLECTION) {
      // In an element collection the column is shown unless the element type is an embeddable
      // entity. The collection table join column needs an id that is neither embedded nor a
      // composite key.
      boolean columnEnabled = !(type instanceof Entity) || !((Entity) type).isEmbeddable();
      panel.setVisibleField("column", columnEnabled);

      EntityAttribute idAttribute = entity.getIdAttributeOrNull();
      panel.setVisibleField("collectionTableJoinColumn",
          idAttribute != null && !idAttribute.isEmbedded() && !idAttribute.isCompKeyType());
    }

    // LOB annotation
    boolean lobType = LobAnnotation.LOB_TYPES.contains(type) && !attributeModel.isId();
    props.setVisibleField("lob", lobType);
    props.setPropertyValue("lob", lobType);

    // Length annotation
    if (type instanceof Datatypes.BasicDatatype
        && ((Datatypes.BasicDatatype) type).isString()) {

      props.setVisibleField("length", true);
      // String types show length and force lob off, overriding the step above.
      props.setPropertyValue("lob", false);

      // A length of 255 is written only after panel init and only when switching from a type other
      // than String. A length loaded with an existing attribute is left alone.
      if (panel.isInitCompleted() && prevType != Datatypes.BasicDatatype.String) {
        props.setPropertyValue("length", String.valueOf(255));
      }
    } else {
      // Non-string types hide and clear the length.
      props.setVisibleField("length", false);
      props.setPropertyValue("length", null);
    }

    // Recording the new type and mapping here lets the next change compare against them.
    attributePrev.setType(type);
    attributePrev.setMappingType(attributeModel.getMappingType());

    // Number Format
    boolean visibleNumberField = Datatypes.NUMERIC_DATATYPES.contains(type) && !attributeModel.isId();
    props.setVisibleField("numberFormat", visibleNumberField);
    props.setVisibleField("numberFormatStyle", visibleNumberField);

    // For enum mappings the enum type decides length visibility instead, overriding the string
    // check above; only STRING enums show it.
    if (mappingValue == EntityAttribute.MappingType.ENUM) {
      EntityAttribute.EnumType currentEnumType = attributeItem.getEnumType();

      props.setVisibleField("length", currentEnumType == EntityAttribute.EnumType.STRING);
    }
  }

}
