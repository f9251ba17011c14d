/*
 * Validates a non-empty attribute name. A disabled component always passes, and when isNew is
 * false any non-empty name passes. For a new attribute, the name must not match any other
 * attribute of the entity; the edited item is excluded by identity so that its own entry never
 * clashes.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory;

import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.EntityModel;
import com.telsaria.ampjpb.ui.entity.attr.EntityAttributeBean;
import com.telsaria.ampintellij.ui.validation.AbstractNotEmptyStringValidator;

import javax.swing.JComponent;

import one.util.streamex.StreamEx;

public class ExistingAttributeNameValidator extends AbstractNotEmptyStringValidator {

    private final EntityModel entity;
    private final EntityAttributeBean attributeItem;
    private boolean isNew;

    public ExistingAttributeNameValidator(String errorMessage,
                                          JComponent component,
                                          EntityModel entity,
                                          EntityAttributeBean attributeItem,
                                          boolean isNew) {
        super(errorMessage, component);
        this.entity = entity;
        this.attributeItem = attributeItem;
        this.isNew = isNew;
    }

    @Override
    protected boolean isValidNotEmptyValue(String value) {
        if (!component.isEnabled()) return true;

        // The comparison is exact and case-sensitive. With existing attributes "id" and "name", a
        // new attribute named "name" fails while "Name" passes.
        return !isNew || StreamEx.of(entity.getAttributes())
                .noneMatch(it -> it != attributeItem.getItem() && it.getName().equals(value));
    }
}
