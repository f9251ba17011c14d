/*
 * Implements the property-action callback for the unique setting and holds the project, the entity
 * model and the attribute form. Its fire method leaves the form and model unchanged when the
 * property changes.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions;

import com.telsaria.ampjpb.model.EntityModel;
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm;
import com.telsaria.ampjpb.ui.entity.attr.PropertyAction;
import com.intellij.openapi.project.Project;

public class UniqueChangeAction implements PropertyAction {

  private final Project project;
  private final EntityModel entity;
  private final JpaAttributeForm props;

  public UniqueChangeAction(
      Project project,
      EntityModel entity,
      JpaAttributeForm props
  ) {
    this.project = project;
    this.entity = entity;
    this.props = props;
  }

  @Override
  public void fire(String propertyId) {
  }
}
