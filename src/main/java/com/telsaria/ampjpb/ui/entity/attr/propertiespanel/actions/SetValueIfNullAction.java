/*
 * Fills in a default for a target property when a watched property takes a given value and the
 * target is still empty; values already present are never overwritten.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions;

import com.telsaria.ampjpb.ui.entity.attr.AttributeForm;
import com.telsaria.ampjpb.ui.entity.attr.PropertyAction;

import java.util.Objects;

public class SetValueIfNullAction implements PropertyAction {
  private final Object onValue;
  private final String targetPropertyId;
  private final Object targetNewValue;
  private final AttributeForm<?> form;

  public SetValueIfNullAction(Object onValue,
                              String targetPropertyId,
                              Object targetNewValue,
                              AttributeForm<?> form) {
    this.onValue = onValue;
    this.targetPropertyId = targetPropertyId;
    this.targetNewValue = targetNewValue;
    this.form = form;
  }

  @Override
  public void fire(String propertyId) {
    Object propertyValue = form.getPropertyValue(propertyId);
    // Objects.equals lets a null onValue match an empty watched property. For example, with
    // onValue true, the target gets targetNewValue only if it is null at that moment.
    if (Objects.equals(propertyValue, onValue) && form.getPropertyValue(targetPropertyId) == null) {
      form.setPropertyValue(targetPropertyId, targetNewValue);
    }
  }
}
