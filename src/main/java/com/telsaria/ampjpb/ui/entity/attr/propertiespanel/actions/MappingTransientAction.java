/*
 * Rebuilds the panel's transient-attribute form whenever the watched property fires, whatever its
 * id, and needs nothing but the panel.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions;

import com.telsaria.ampjpb.ui.entity.attr.PropertyAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.JpaAttributePropertiesPanel;

public class MappingTransientAction implements PropertyAction {
  private final JpaAttributePropertiesPanel panel;

  public MappingTransientAction(JpaAttributePropertiesPanel panel) {
    this.panel = panel;
  }

  @Override
  public void fire(String propertyId) {
    panel.initTransientForm();
  }
}
