/*
 * Enables, shows and sets the required flag of a target field when the triggering property equals
 * onValue and a second property equals conditionValue. When either test fails, nothing is touched,
 * so this action never hides or disables the target; other actions must do that.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions;

import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm;
import com.telsaria.ampjpb.ui.entity.attr.PropertyAction;

import java.util.Objects;

/**
 * Enable the attr if a {@code conditionProperty} has a specific value ({@code conditionValue})
 * when {@code propertyId} has a specific value ({@code onValue})
 */
public class ConditionalEnableAction implements PropertyAction {
    private final JpaAttributeForm props;
    private Object onValue;
    private String targetPropertyId;
    private Object conditionValue;
    private String conditionProperty;
    private boolean required;

    public ConditionalEnableAction(JpaAttributeForm props,
                                   Object onValue,
                                   String conditionProperty,
                                   Object conditionValue,
                                   String targetPropertyId,
                                   boolean required) {
        this.props = props;
        this.onValue = onValue;
        this.targetPropertyId = targetPropertyId;
        this.conditionProperty = conditionProperty;
        this.conditionValue = conditionValue;
        this.required = required;
    }

    @Override
    public void fire(String propertyId) {
        // onValue is compared null-safely, but conditionValue is the receiver of equals, so it
        // must not be null or fire throws NullPointerException.
        if (Objects.equals(props.getPropertyValue(propertyId), onValue)
                && conditionValue.equals(props.getPropertyValue(conditionProperty))) {
            props.setEnabledField(targetPropertyId, true);
            props.setVisibleField(targetPropertyId, true);
            // The required flag is set to the constructor value each time the condition holds, so
            // false also clears a required flag set earlier.
            props.setRequiredField(targetPropertyId, required);
        }
    }
}
