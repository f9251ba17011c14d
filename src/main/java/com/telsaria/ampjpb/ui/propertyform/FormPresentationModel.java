/*
 * Presentation model that wraps each JGoodies property model in a FormValueModel so it can carry
 * validators and fire change events. Wrappers are created on first request and cached by property
 * name. validate and initialPropertyChange cover only the wrappers created so far, in creation
 * order.
 */
package com.telsaria.ampjpb.ui.propertyform;

import com.intellij.openapi.ui.ValidationInfo;
import com.jgoodies.binding.PresentationModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class FormPresentationModel<B> extends PresentationModel<B> {
    protected Map<String, FormValueModel> formModels = new LinkedHashMap<>();

    public FormPresentationModel(B bean) {
        super(bean);
    }

    @Override
    public FormValueModel getModel(String propertyName) {
        // Repeated calls return the same wrapper, so validators attached to it persist for the
        // model's lifetime.
        FormValueModel model = formModels.get(propertyName);
        if (model == null) {
            model = createFormValueModel(propertyName);
            formModels.put(propertyName, model);
        }
        return model;
    }

    protected FormValueModel createFormValueModel(String propertyName) {
        return new FormValueModel(super.getModel(propertyName), propertyName);
    }

    public Object getValue(String propertyName) {
        return getModel(propertyName).getValue();
    }

    public void setValue(String propertyName, Object newValue) {
        getModel(propertyName).setValue(newValue);
    }

    public List<ValidationInfo> validate() {
        return formModels.values().stream()
                .flatMap(formModel -> formModel.validate().stream())
                .collect(Collectors.toList());
    }

    public void initialPropertyChange() {
        // Iterates over a copy because a listener reacting to the event may request another
        // property's model, adding to the map while it is being walked.
        Collection<FormValueModel> valueModels = new ArrayList<>(formModels.values());
        valueModels.forEach(FormValueModel::initialPropertyChange);
    }
}
