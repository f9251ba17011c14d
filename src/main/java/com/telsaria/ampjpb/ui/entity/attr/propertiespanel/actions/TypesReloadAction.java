/*
 * Refreshes the choices of the type combo box from the panel's loaded types and keeps the selected
 * type when it is still offered.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions;

import com.telsaria.ampintellij.util.swing.SFieldWithActions;
import com.telsaria.ampjpb.model.Datatype;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm;
import com.telsaria.ampjpb.ui.entity.attr.PropertyAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.JpaAttributePropertiesPanel;
import com.telsaria.ampjpb.ui.propertyform.FormTypeComboBox;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class TypesReloadAction implements PropertyAction {
  private final JpaAttributePropertiesPanel panel;
  private final JpaAttributeForm props;
  private final String targetPropertyId;

  public TypesReloadAction(JpaAttributePropertiesPanel panel, JpaAttributeForm props,
                           String targetPropertyId) {
    this.panel = panel;
    this.props = props;
    this.targetPropertyId = targetPropertyId;
  }

  @Override
  public void fire(String property) {
    EntityAttribute.MappingType mappingValue = EntityAttribute.MappingType.class.cast(
        props.getPropertyValue("mappingType"));
    // Transient attributes without a mapping type keep their type list as is.
    if (panel.getAttribute().isTransient() && mappingValue == null) {
      return;
    }

    // Registrations whose target property is owner skip the reload; this checks the id given at
    // construction, not the fired property.
    if ("owner".equals(targetPropertyId)) {
      return;
    }
    // The association type is shown only for association mappings, even when the type list turns
    // out unchanged.
    props.setVisibleField("associationType", mappingValue == EntityAttribute.MappingType.ASSOCIATION);
    List<Datatype> newTypes = new ArrayList<>(panel.loadTypes());
    @SuppressWarnings("unchecked")
    FormTypeComboBox<Datatype> typeSelect = (FormTypeComboBox) ((SFieldWithActions) (Object) this.props.getFieldNN("type")).getField();
    Datatype attrType = (Datatype) this.props.getPropertyValue("type");

    props.setVisibleField("type", true);

    // The comparison ignores order but counts duplicates; when it matches, the combo and its
    // selection are left untouched.
    if (CollectionUtils.isEqualCollection(newTypes, typeSelect.getElements())) {
      return;
    }
    typeSelect.removeAllElements();
    typeSelect.addElements(newTypes);

    // After refilling, the previous type is selected again if it is still offered; otherwise the
    // type is cleared.
    if (newTypes.contains(attrType)) {
      props.setPropertyValue("type", attrType);
    } else {
      props.setPropertyValue("type", null);
    }
  }
}
