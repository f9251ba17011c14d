/*
 * Value model that forwards reads and writes to a wrapped model, fires its own change event named
 * after the property, and holds the validators run against the current value.
 */
package com.telsaria.ampintellij.ui.propertyform;

import com.telsaria.ampintellij.ui.validation.ValueModelValidator;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.util.SlowOperations;
import com.intellij.util.SmartList;
import com.intellij.util.ThrowableRunnable;
import com.jgoodies.binding.value.AbstractValueModel;

import java.beans.PropertyChangeListener;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nullable;

public class FormValueModel extends AbstractValueModel {

    private AbstractValueModel model;

    protected String propertyName;
    /**
     * validate() reports failures in the order the validators were added.
     */
    private List<ValueModelValidator> validators = new SmartList<>();

    public FormValueModel(AbstractValueModel model, String propertyName) {
        this.model = model;
        this.propertyName = propertyName;
    }

    @Override
    public Object getValue() {
        return model.getValue();
    }

    @Override
    public void setValue(Object newValue) {
        Object oldValue = model.getValue();
        model.setValue(newValue);

        // Compares by identity: an equal but distinct object, such as a new String with the same
        // text, still fires a change, while the same instance fires none.
        if (oldValue != newValue) {
            // Listeners run inside allowSlowOperations, so the IDE does not flag their work as
            // slow.
            SlowOperations.allowSlowOperations((ThrowableRunnable<RuntimeException>) () ->
                    firePropertyChange(propertyName, oldValue, newValue, false));
        }
    }

    public void addValidator(ValueModelValidator validator) {
        validators.add(validator);
    }

    @Nullable
    public <T> T getValidator(Class<T> validatorClass) {
        // Returns the first validator whose class is validatorClass or one of its subclasses, or
        // null if there is none.
        return StreamEx.of(validators)
                .findFirst(v -> validatorClass.isAssignableFrom(v.getClass()))
                .map(validatorClass::cast)
                .orElse(null);
    }

    public void removeValidator(ValueModelValidator validator) {
        validators.remove(validator);
    }

    public List<ValidationInfo> validate() {
        Object value = getValue();
        return StreamEx.of(validators)
                .map(it -> it.validate(value))
                .nonNull()
                .toList();
    }

    public void addModelValueChangeListener(PropertyChangeListener valueChangeListener) {
        addPropertyChangeListener(propertyName, valueChangeListener);
    }

    public void initialPropertyChange() {
        firePropertyChange(propertyName, null, getValue());
    }
}
