/*
 * Panel that builds one input field per bean property and binds each field to a
 * FormPresentationModel over that bean. setBeanDataSource must be called first: it creates the
 * model, removes the old fields, asks the FormFieldFactory for a component per property id, and
 * hands each component to the subclass's attachField. After that, fields are looked up by id in
 * formFields to read, write, show, enable, require or validate them through the model. The
 * caption, visibility and enable helpers ignore ids that have no entry.
 */
package com.telsaria.ampintellij.ui.propertyform;

import com.telsaria.ampintellij.ui.StudioMigLayout;
import com.telsaria.ampintellij.ui.validation.RequiredValidator;
import com.telsaria.ampintellij.util.swing.SFieldWithActions;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Pair;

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

    /**
     * May return null for a property, which then gets no field.
     */
    protected FormFieldFactory<T> formFieldFactory;

    /**
     * Insertion-ordered map from property id to its label, which may be null, and its field.
     */
    protected Map<String, Pair<JLabel, JComponent>> formFields = new LinkedHashMap<>();
    /**
     * Null until setBeanDataSource runs, so the value getters and setters need that call first.
     */
    protected FormPresentationModel<T> presentationModel;

    public AbstractPropertyForm(LayoutManager layoutManager, FormFieldFactory<T> componentProvider) {
        super(layoutManager);
        setBorder(StudioMigLayout.EMPTY_BORDER);
        this.formFieldFactory = componentProvider;
    }

    public T getBean() {
        return presentationModel.getBean();
    }

    public FormValueModel getValueModel(String propertyId) {
        return presentationModel.getModel(propertyId);
    }

    public <ValueType> ValueType getPropertyValue(String propertyId) {
        return (ValueType) presentationModel.getValue(propertyId);
    }

    /**
     * Writes the value to the widget and, except for check boxes, to the model. A wrapping
     * SFieldWithActions is unwrapped first. Text fields get value.toString(), or null text for a
     * null value; for example, 42 shows as "42" while the model stores 42 itself.
     */
    public void setPropertyValue(String propertyId, Object value) {
        JComponent field = getField(propertyId);
        if (field instanceof SFieldWithActions) {
            field = ((SFieldWithActions) field).getField();
        }
        if (field instanceof JTextField) {
            JTextField textField = (JTextField) field;
            String stringValue = value != null ? value.toString() : null;
            textField.setText(stringValue);
            presentationModel.setValue(propertyId, value);

            // commitEdit makes the formatted field parse its new text into its own value; text
            // that does not parse is left uncommitted.
            if (field instanceof JFormattedTextField) {
                try {
                    ((JFormattedTextField) field).commitEdit();
                } catch (ParseException ignored) {
                }
            }
        } else if (field instanceof TextFieldWithBrowseButton) {
            JTextField textField = ((TextFieldWithBrowseButton) field).getTextField();
            String stringValue = value != null ? value.toString() : null;
            textField.setText(stringValue);
            presentationModel.setValue(propertyId, value);
        } else if (field instanceof JCheckBox) {
            JCheckBox checkBox = (JCheckBox) field;
            // Any value other than Boolean.TRUE, including null, unchecks the box.
            checkBox.setSelected(Boolean.TRUE.equals(value));
        } else if (field instanceof JComboBox) {
            JComboBox comboBox = (JComboBox) field;
            comboBox.setSelectedItem(value);
            presentationModel.setValue(propertyId, value);
        } else {
            presentationModel.setValue(propertyId, value);
        }
    }

    @Nullable
    public <Field extends JComponent> Field getField(String propertyId) {
        // Returns null for unknown ids. The cast to Field is unchecked, so a wrong type argument
        // fails only where the caller uses the result.
        if (!formFields.containsKey(propertyId))
            return null;

        return (Field) formFields.get(propertyId).second;
    }

    public void setFieldCaption(String propertyId, String caption) {
        if (!formFields.containsKey(propertyId))
            return;

        JLabel label = formFields.get(propertyId).first;
        if (label != null) {
            label.setText(caption);
        }
    }

    @NotNull
    public <Field extends JComponent> Field getFieldNN(String propertyId) {
        // Throws NullPointerException for an id that has no field.
        return Objects.requireNonNull(getField(propertyId));
    }

    public void setBeanDataSource(T bean, Collection<String> propertyIds) {
        // The new model replaces the old one, so value models and validators from an earlier bean
        // are dropped with it.
        this.presentationModel = new FormPresentationModel<>(bean);
        removeAllFields();

        for (String propertyId : propertyIds) {
            addFormField(propertyId);
        }

        // Fires one starting change per value model, so listeners see the initial values without
        // any user edit.
        presentationModel.initialPropertyChange();
    }

    protected void removeAllFields() {
        for (Pair<JLabel, JComponent> componentPair : formFields.values()) {
            //We should remove both label and field here
            if (componentPair.first != null) {
                // Label and field are removed from their own parents, which need not be this
                // panel.
                componentPair.first.getParent().remove(componentPair.first);
            }
            JComponent component = componentPair.second;
            component.getParent().remove(component);
        }
        formFields.clear();
    }

    public Collection<String> getPropertyIds() {
        return formFields.keySet();
    }

    protected void addFormField(String propertyId) {
        JComponent field = formFieldFactory.createComponent(presentationModel, propertyId);
        if (field == null)
            return;
        attachField(propertyId, field);
    }

    protected abstract void attachField(String propertyId, JComponent component);

    public void setVisibleField(String propertyId, boolean visible) {
        if (!formFields.containsKey(propertyId))
            return;

        Pair<JLabel, JComponent> components = formFields.get(propertyId);
        if (components.first != null) {
            components.first.setVisible(visible);
        }
        components.second.setVisible(visible);
    }

    public boolean isVisibleField(String propertyId) {
        if (!formFields.containsKey(propertyId))
            return false;

        Pair<JLabel, JComponent> components = formFields.get(propertyId);
        // Only the field's visibility counts; the label is ignored.
        return components.second.isVisible();
    }

    public void setRequiredField(String propertyId, boolean required) {
        // getValueModel creates a model on demand, so this also runs for an id with no field; the
        // validator then gets a null component.
        FormValueModel valueModel = getValueModel(propertyId);
        RequiredValidator requiredValidator = valueModel.getValidator(RequiredValidator.class);

        if (required && requiredValidator == null) {
            // An existing RequiredValidator is kept rather than added twice. The message uses
            // getFieldName; for example, id port gives "Field port is required".
            valueModel.addValidator(new RequiredValidator(String.format("Field %s is required", getFieldName(propertyId)), getField(propertyId)));
        } else if (!required && requiredValidator != null) {
            valueModel.removeValidator(requiredValidator);
        }
    }

    public void setEnabledField(String propertyId, boolean enabled) {
        if (!formFields.containsKey(propertyId))
            return;

        JComponent component = formFields.get(propertyId).second;
        component.setEnabled(enabled);
    }

    /**
     * Name used in required-field messages; by default the raw id.
     */
    protected String getFieldName(String propertyId) {
        return propertyId;
    }

    public java.util.List<ValidationInfo> validateForm() {
        return presentationModel.validate();
    }

    public void triggerCommit() {
        // Does nothing before setBeanDataSource has created a model.
        if (presentationModel != null) {
            presentationModel.triggerCommit();
        }
    }
}
