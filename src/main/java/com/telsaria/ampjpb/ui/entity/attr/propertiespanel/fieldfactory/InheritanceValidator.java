/*
 * Rejects a non-empty name when the entity already has an inherited attribute with that name, and
 * on failure replaces the error message with one that names the clashing value.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory;

import com.telsaria.ampjpb.model.EntityModel;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampintellij.ui.validation.AbstractNotEmptyStringValidator;

import javax.swing.JComponent;

public class InheritanceValidator extends AbstractNotEmptyStringValidator {

    private final EntityModel entity;

    public InheritanceValidator(String errorMessage, JComponent component, EntityModel entity) {
        super(errorMessage, component);
        this.entity = entity;
    }

    @Override
    protected boolean isValidNotEmptyValue(String value) {
        boolean exist = entity.getInheritedAttribute(value) != null;
        // A failure overwrites the constructor's message with the bundle text for the clashing
        // name. A passing value leaves whichever message was last set.
        if (exist) {
            setErrorMessage(EntityResourceBundle.message("AttributePropertiesPanel.attributeExists", value));
        }
        return !exist;
    }
}
