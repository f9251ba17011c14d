/*
 * Generic Swing form that edits the properties of one bean through a FormPresentationModel.
 * setBeanDataSource replaces the model, removes the old fields and asks the FormFieldFactory for
 * one component per property, which subclasses place through attachField. The formFields map,
 * keyed by property id in insertion order, holds each label and component pair. Lookup, caption,
 * visibility and enablement methods all read it. setPropertyValue writes to the widget and, for
 * most field kinds, to the model too. validateForm gathers validator results from the model.
 */
package com.telsaria.ampjpb.ui.propertyform;

import com.telsaria.ampintellij.ui.StudioMigLayout;
import com.telsaria.ampintellij.util.swing.SFieldWithActions;
import com.telsaria.ampjpb.model.Datatypes;
import com.telsaria.ampjpb.ui.entity.attr.LengthField;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory.AttributeTypeField;
import com.telsaria.ampintellij.ui.validation.RequiredValidator;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Pair;

import java.awt.Component;
import java.awt.LayoutManager;
import java.text.ParseException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractPropertyForm<T> extends JPanel {
    protected FormFieldFactory<T> formFieldFactory;
    /**
     * Insertion-ordered, so getPropertyIds reports properties in the order they were stored. The
     * label half of a pair may be null.
     */
    protected Map<String, Pair<JLabel, JComponent>> formFields = new LinkedHashMap<>();
    /**
     * Null until setBeanDataSource runs. Only triggerCommit checks for that, so the other
     * model-backed calls need a bean set first.
     */
    protected FormPresentationModel<T> presentationModel;

    public AbstractPropertyForm(LayoutManager layoutManager, FormFieldFactory<T> formFieldFactory) {
        super(layoutManager);
        setBorder(StudioMigLayout.EMPTY_BORDER);
        this.formFieldFactory = formFieldFactory;
    }

    public T getBean() {
        return presentationModel.getBean();
    }

    public FormValueModel getValueModel(String propertyId) {
        return presentationModel.getModel(propertyId);
    }

    public <ValueType> ValueType getPropertyValue(String propertyId) {
        // Unchecked cast: the caller's expected type is not verified here, so a mismatch only
        // shows up as a ClassCastException where the result is used.
        return (ValueType) presentationModel.getValue(propertyId);
    }

    public void setPropertyValue(String propertyId, Object value) {
        // An unknown id gives null, which matches no branch below and falls through to a
        // model-only write.
        JComponent field = getField(propertyId);
        // Unwrap composite fields so the inner editor's type decides the branch below.
        if (field instanceof SFieldWithActions) {
            field = ((SFieldWithActions) field).getField();
        }
        if (field instanceof JTextField) {
            String stringValue = value != null ? value.toString() : null;
            ((JTextField) field).setText(stringValue);
            presentationModel.setValue(propertyId, value);
            // commitEdit runs after setText so the formatted field parses the new text into its
            // value. If parsing fails, the exception is swallowed and the field keeps its
            // previously committed value.
            if (field instanceof JFormattedTextField) {
                try {
                    ((JFormattedTextField) field).commitEdit();
                } catch (ParseException ignored) {
                }
            }
        } else if (field instanceof TextFieldWithBrowseButton) {
            JTextField tf = ((TextFieldWithBrowseButton) field).getTextField();
            String stringValue = value != null ? value.toString() : null;
            tf.setText(stringValue);
            presentationModel.setValue(propertyId, value);
        } else if (field instanceof JCheckBox) {
            ((JCheckBox) field).setSelected(Boolean.TRUE.equals(value));
        } else if (field instanceof AttributeTypeField) {
            // Only a BasicDatatype value changes the selection, through its fully qualified name.
            // Other values are ignored and the model is not written in this branch. This test
            // comes before JComboBox, so an AttributeTypeField takes this branch even if it is
            // also a combo box.
            if (value instanceof Datatypes.BasicDatatype) {
                ((AttributeTypeField) field).setSelectedItem(((Datatypes.BasicDatatype) value).getFqn());
            }
        } else if (field instanceof JComboBox) {
            ((JComboBox<?>) field).setSelectedItem(value);
            presentationModel.setValue(propertyId, value);
        } else if (field instanceof LengthField) {
            ((LengthField) field).setLength((String) value);
            presentationModel.setValue(propertyId, value);
        } else {
            // Fields without a dedicated branch, and unknown ids, only update the model.
            presentationModel.setValue(propertyId, value);
        }
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <Field extends JComponent> Field getField(String propertyId) {
        if (!formFields.containsKey(propertyId)) {
            return null;
        }
        return (Field) formFields.get(propertyId).second;
    }

    public void setFieldCaption(String propertyId, String caption) {
        // Does nothing for unknown ids or for fields created without a label.
        if (formFields.containsKey(propertyId) && formFields.get(propertyId).first != null) {
            formFields.get(propertyId).first.setText(caption);
        }
    }

    @NotNull
    public <Field extends JComponent> Field getFieldNN(String propertyId) {
        // Throws NullPointerException for an id that has no stored field.
        return (Field) Objects.requireNonNull(getField(propertyId));
    }

    public void setBeanDataSource(T bean, Collection<String> propertyIds) {
        // A fresh model each time, so validators added to the previous bean's value models are not
        // carried over.
        this.presentationModel = new FormPresentationModel<>(bean);
        // Old components are removed after the new model exists but before new ones are built, so
        // the map only holds fields of the current bean.
        removeAllFields();
        for (String propertyId : propertyIds) {
            addFormField(propertyId);
        }
        // Fired last so that listeners registered while the fields were built receive each
        // property's starting value.
        presentationModel.initialPropertyChange();
    }

    /**
     * Each field must already have a parent container, or this throws; labels may be null. The map
     * itself is cleared afterwards.
     */
    protected void removeAllFields() {
        for (Pair<JLabel, JComponent> componentPair : formFields.values()) {
            if (componentPair.first != null) {
                componentPair.first.getParent().remove(componentPair.first);
            }
            JComponent entityAttrField = componentPair.second;
            entityAttrField.getParent().remove(entityAttrField);
        }
        formFields.clear();
    }

    public Collection<String> getPropertyIds() {
        // Live key view: a later setBeanDataSource changes what a caller holding this collection
        // sees.
        return formFields.keySet();
    }

    protected void addFormField(String propertyId) {
        // The factory may return null to leave a property without a field. Nothing is attached for
        // it then.
        JComponent field = formFieldFactory.createComponent(presentationModel, propertyId);

        if (field == null)
            return;

        attachField(propertyId, field);
    }

    /**
     * Subclasses lay the component out. Lookup methods only find it once its pair is stored in
     * formFields, which addFormField does not do itself.
     */
    protected abstract void attachField(String propertyId, JComponent field);

    public void setVisibleField(String propertyId, boolean visible) {
        if (!formFields.containsKey(propertyId)) {
            return;
        }

        Pair<JLabel, JComponent> pair = formFields.get(propertyId);
        JLabel label = pair.first;
        if (label != null) {
            label.setVisible(visible);
        }
        // Label and component are toggled together, but isVisibleField reads only the component.
        pair.second.setVisible(visible);
    }

    public boolean isVisibleField(String propertyId) {
        if (!formFields.containsKey(propertyId)) {
            return false;
        }

        Pair<JLabel, JComponent> pair = formFields.get(propertyId);
        return pair.second.isVisible();
    }

    public void setRequiredField(String propertyId, boolean required) {
        FormValueModel valueModel = getValueModel(propertyId);
        // At most one RequiredValidator is kept: one is added only when none exists, and the one
        // found is removed when the field is no longer required. Example: id "name" with the
        // default getFieldName gives the message "Field name is required".
        RequiredValidator requiredValidator = valueModel.getValidator(RequiredValidator.class);
        if (required && requiredValidator == null) {
            valueModel.addValidator(
                    new RequiredValidator(
                            String.format("Field %s is required", getFieldName(propertyId)),
                            getField(propertyId))
            );
        } else if (!required && requiredValidator != null) {
            valueModel.removeValidator(requiredValidator);
        }
    }

    public boolean isEnabledField(String propertyId) {
        Pair<JLabel, JComponent> formField = formFields.get(propertyId);
        if (formField == null) return false;
        JComponent component = formField.second;
        if (component == null) return false;
        return component.isEnabled();
    }

    public void setEnabledField(String propertyId, boolean enabled) {
        if (!formFields.containsKey(propertyId)) {
            return;
        }

        JComponent component = formFields.get(propertyId).second;
        component.setEnabled(enabled);
    }

    /**
     * Overridable display name used in the required-field message. The default is the raw property
     * id.
     */
    protected String getFieldName(String propertyId) {
        return propertyId;
    }

    public List<ValidationInfo> validateForm() {
        return presentationModel.validate();
    }

    public void triggerCommit() {
        // Before any bean is set, this does nothing instead of failing.
        if (presentationModel != null) {
            presentationModel.triggerCommit();
        }
    }
}
