/*
 * Derives the attribute's fetch type from the mapping type and cardinality currently in the form
 * and writes it straight to the attribute bean.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions;

import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.ui.entity.attr.EntityAttributeBean;
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm;
import com.telsaria.ampjpb.ui.entity.attr.PropertyAction;

public class MappingFetchTypeChangeAction implements PropertyAction {

  private final EntityAttributeBean attributeItem;
  private final JpaAttributeForm props;

  public MappingFetchTypeChangeAction(
      EntityAttributeBean attributeItem,
      JpaAttributeForm props
  ) {
    this.attributeItem = attributeItem;
    this.props = props;
  }

  @Override
  public void fire(String propertyId) {
    EntityAttribute.MappingType mapping = EntityAttribute.MappingType.class.cast(
        props.getPropertyValue("mappingType"));

    // Without a mapping type there is no fetch type to choose, so it is cleared.
    if (mapping == null) {
      attributeItem.setFetchType(null);
      return;
    }

    EntityAttribute.Cardinality cardinality = EntityAttribute.Cardinality.class.cast(
        props.getPropertyValue("cardinality"));

    // Only an association with a to-many cardinality is LAZY. An association with no cardinality
    // yet or a to-one cardinality falls to EAGER, as does every other mapping type.
    if (EntityAttribute.MappingType.ASSOCIATION == mapping
        && cardinality != null && cardinality.isToMany()) {
      attributeItem.setFetchType(EntityAttribute.FetchType.LAZY);
    } else {
      attributeItem.setFetchType(EntityAttribute.FetchType.EAGER);
    }

  }

}
