/*
 * Value model that forwards reads and writes to another model and fires its own change event under
 * a fixed property name. It also holds a list of validators that run against the current value.
 * Listeners added through addModelValueChangeListener hear the events this wrapper fires.
 */
package com.telsaria.ampjpb.ui.propertyform;

import com.telsaria.ampintellij.ui.validation.ValueModelValidator;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.util.SmartList;
import com.jgoodies.binding.value.AbstractValueModel;

import java.beans.PropertyChangeListener;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nullable;

public class FormValueModel extends AbstractValueModel {
    private final AbstractValueModel model;
    protected String propertyName;
    private final List<ValueModelValidator> validators = new SmartList<>();

    public FormValueModel(AbstractValueModel model, String propertyName) {
        this.model = model;
        this.propertyName = propertyName;
    }

    public Object getValue() {
        return model.getValue();
    }

    public void setValue(Object newValue) {
        Object oldValue = model.getValue();
        model.setValue(newValue);
        // Identity comparison: setting the same object again fires nothing, while an equal but
        // distinct object still passes this check.
        if (oldValue != newValue) {
            firePropertyChange(propertyName, oldValue, newValue, false);
        }
    }

    public void addValidator(ValueModelValidator validator) {
        this.validators.add(validator);
    }

    @Nullable
    public <T> T getValidator(Class<T> validatorClass) {
        // Matches by assignability, so asking for a base validator class can return a subclass
        // instance. The first match in insertion order wins.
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
        // Validators that return null count as passed and are dropped from the result.
        return StreamEx.of(validators)
                .map(it -> it.validate(value))
                .nonNull()
                .toList();
    }

    public void addModelValueChangeListener(PropertyChangeListener valueChangeListener) {
        addPropertyChangeListener(propertyName, valueChangeListener);
    }


    public void initialPropertyChange() {
        // The old value is null so that listeners treat the current value as newly set.
        firePropertyChange(propertyName, null, getValue());
    }
}
