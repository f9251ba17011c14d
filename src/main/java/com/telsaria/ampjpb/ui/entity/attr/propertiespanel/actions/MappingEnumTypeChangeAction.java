/*
 * Reacts to a change of the attribute's mapping type by showing or hiding the enum type field and
 * adjusting the length field that depends on it.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions;

import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.ui.entity.attr.EntityAttributeBean;
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm;
import com.telsaria.ampjpb.ui.entity.attr.PropertyAction;

public class MappingEnumTypeChangeAction implements PropertyAction {

  private JpaAttributeForm props;
  private final EntityAttributeBean attributeItem;

  public MappingEnumTypeChangeAction(
      EntityAttributeBean attributeItem,
      JpaAttributeForm props
  ) {
    this.attributeItem = attributeItem;
    this.props = props;
  }

  @Override
  public void fire(String propertyId) {
    EntityAttribute.MappingType mappingType = EntityAttribute.MappingType.class.cast(
        props.getPropertyValue("mappingType"));

    if (mappingType == EntityAttribute.MappingType.ENUM) {
      // The enum type comes from the attribute bean, not the form. For example, a bean with no
      // enum type gets the default written to the form, while length stays hidden because null is
      // not STRING.
      EntityAttribute.EnumType currentEnumType = attributeItem.getEnumType();
      if (currentEnumType == null) {
        props.setPropertyValue("enumType", EntityAttribute.EnumType.getDefault());
      }
      props.setVisibleField("enumType", true);
      props.setVisibleField("length", currentEnumType == EntityAttribute.EnumType.STRING);
      props.setPropertyValue("length", null);
    } else {
      // Any other mapping type, including null, clears and hides the enum type.
      props.setPropertyValue("enumType", null);
      props.setVisibleField("enumType", false);
    }
  }

}
