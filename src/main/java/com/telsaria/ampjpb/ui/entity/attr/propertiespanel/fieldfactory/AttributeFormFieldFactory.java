package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory;

import com.telsaria.ampjpb.ui.entity.attr.EntityAttributeBean;
import com.telsaria.ampjpb.ui.propertyform.FormFieldFactory;

/**
 * Field factory of an entity attribute form: builds the editor of each attribute property.
 */
public abstract class AttributeFormFieldFactory<T extends EntityAttributeBean> implements FormFieldFactory<T> {
}
