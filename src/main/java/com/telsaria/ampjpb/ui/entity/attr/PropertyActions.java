/*
 * Factory for the PropertyAction implementations that link one attribute-form property to another.
 * When fired with a source property id, each conditional action reads that property's current
 * value from the form. It acts on the target property only if that value equals the configured
 * onValue, compared with Objects.equals, so a null onValue matches a null value. When the value
 * doesn't match, nothing changes, so undoing an effect needs a second action registered for the
 * other value.
 */
package com.telsaria.ampjpb.ui.entity.attr;

import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class PropertyActions {

    public static PropertyAction enableAction(Object onValue, String targetPropertyId, JpaAttributeForm form) {
        return new EnableAction(onValue, targetPropertyId, form);
    }

    public static PropertyAction enableAction(Object onValue, String targetPropertyId, JpaAttributeForm form,
                                              boolean required) {
        return new EnableAction(onValue, targetPropertyId, form,required);
    }

    public static PropertyAction disableAction(Object onValue, String targetPropertyId, JpaAttributeForm form) {
        return new DisableAction(onValue, targetPropertyId, form, false);
    }

    public static PropertyAction disableAction(Object onValue, String targetPropertyId, JpaAttributeForm form, Boolean setNull) {
        return new DisableAction(onValue, targetPropertyId, form, setNull);
    }

    public static PropertyAction setValue(Object onValue, String targetPropertyId, Object targetNewValue, JpaAttributeForm form) {
        return new SetValueAction(onValue, targetPropertyId, targetNewValue, form);
    }

    /**
     * Unlike the other actions, this one is unconditional: it ignores the fired property id and
     * its value and always clears the target.
     */
    public static PropertyAction cleanField(String targetPropertyId, JpaAttributeForm form) {
        return propertyId -> form.setPropertyValue(targetPropertyId, null);
    }

    static class EnableAction implements PropertyAction {
        private final Object onValue;
        private final String targetPropertyId;
        private final JpaAttributeForm form;
        /**
         * Defaults to false, so the three-argument constructor still marks the target as not
         * required each time the action matches.
         */
        private Boolean required = false;

        EnableAction(Object onValue, String targetPropertyId, JpaAttributeForm form) {
            this.onValue = onValue;
            this.targetPropertyId = targetPropertyId;
            this.form = form;
        }

        EnableAction(Object onValue, String targetPropertyId, JpaAttributeForm form, Boolean required) {
            this.onValue = onValue;
            this.targetPropertyId = targetPropertyId;
            this.form = form;
            this.required = required;
        }

        /**
         * Enables and shows the target, then applies the required flag; with the default, the
         * target ends up optional.
         */
        @Override
        public void fire(String propertyId) {
            Object propertyValue = form.getValueModel(propertyId).getValue();
            if (Objects.equals(propertyValue, onValue)) {
                form.setEnabledField(targetPropertyId, true);
                form.setVisibleField(targetPropertyId, true);
                if(required != null) {
                    form.setRequiredField(targetPropertyId, required);
                }
            }
        }
    }

    static class DisableAction implements PropertyAction {
        private Object onValue;
        private String targetPropertyId;
        private JpaAttributeForm form;
        private Boolean setNull;

        DisableAction(Object onValue, String targetPropertyId, JpaAttributeForm form, Boolean setNull) {
            this.onValue = onValue;
            this.targetPropertyId = targetPropertyId;
            this.form = form;
            this.setNull = setNull;
        }

        @Override
        public void fire(String propertyId) {
            Object propertyValue = form.getValueModel(propertyId).getValue();
            if (Objects.equals(propertyValue, onValue)) {
                // Disables the component directly, then hides it and drops its required flag.
                JComponent target = form.getField(targetPropertyId);
                target.setEnabled(false);
                form.setVisibleField(targetPropertyId, false);
                form.setRequiredField(targetPropertyId, false);
                // With setNull, the target value is cleared as well; a checkbox gets false rather
                // than null.
                if (setNull) {
                    if (target instanceof JCheckBox) {
                        form.setPropertyValue(targetPropertyId, false);
                    } else {
                        form.setPropertyValue(targetPropertyId, null);
                    }
                }
            }
        }
    }

    static class SetValueAction implements PropertyAction {
        Object onValue;
        String targetPropertyId;
        Object targetNewValue;
        JpaAttributeForm form;

        SetValueAction(Object onValue, String targetPropertyId, Object targetNewValue, JpaAttributeForm form) {
            this.onValue = onValue;
            this.targetPropertyId = targetPropertyId;
            this.targetNewValue = targetNewValue;
            this.form = form;
        }

        @Override
        public void fire(String propertyId) {
            Object propertyValue = form.getValueModel(propertyId).getValue();
            // Example: with onValue TRUE and targetNewValue FALSE, firing while the source holds
            // TRUE writes FALSE to the target; any other source value leaves the target as it is.
            if (Objects.equals(propertyValue, onValue)) {
                form.setPropertyValue(targetPropertyId, targetNewValue);
            }
        }
    }
}
