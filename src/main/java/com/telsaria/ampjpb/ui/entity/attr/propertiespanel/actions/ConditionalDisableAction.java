package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions;

import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm;
import com.telsaria.ampjpb.ui.entity.attr.PropertyAction;

import java.util.Objects;

/**
 * Hide the target attr if a {@code conditionProperty} has a specific value ({@code conditionValue})
 * when {@code propertyId} has a specific value ({@code onValue})
 */
public class ConditionalDisableAction implements PropertyAction {
    private final JpaAttributeForm props;
    private final Object onValue;
    private final String targetPropertyId;
    private final Object conditionValue;
    private final String conditionProperty;
    private final boolean setNull;

    public ConditionalDisableAction(JpaAttributeForm props,
                                    Object onValue,
                                    String conditionProperty,
                                    Object conditionValue,
                                    String targetPropertyId,
                                    boolean setNull) {
        this.props = props;
        this.onValue = onValue;
        this.targetPropertyId = targetPropertyId;
        this.conditionProperty = conditionProperty;
        this.conditionValue = conditionValue;
        this.setNull = setNull;
    }

    @Override
    public void fire(String propertyId) {
        // onValue is compared null-safely, but conditionValue must be non-null, because equals is
        // called on it.
        if (Objects.equals(props.getPropertyValue(propertyId), onValue)
                && conditionValue.equals(props.getPropertyValue(conditionProperty))) {
            // The target is hidden and its required flag is cleared as well. The target is never
            // shown again here; that is left to other actions.
            props.setVisibleField(targetPropertyId, false);
            props.setRequiredField(targetPropertyId, false);

            // With setNull the hidden target also loses its value, so a stale value is not kept.
            if (setNull) {
                props.setPropertyValue(targetPropertyId, null);
            }
        }
    }
}
