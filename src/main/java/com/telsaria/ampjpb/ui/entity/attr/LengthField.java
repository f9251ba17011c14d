/*
 * Wraps a text field for a column length in a panel whose layout lets it grow horizontally. The
 * form value goes through a converter that shows a null length as the text Unlimited and stores
 * that text back as null. For large-object attributes the field starts disabled, with an
 * empty-text hint taken from the resource bundle.
 */
package com.telsaria.ampjpb.ui.entity.attr;

import com.telsaria.ampintellij.ui.StudioMigLayout;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.ui.propertyform.FormValueModel;
import com.telsaria.ampjpb.ui.propertyform.JFormHelper;
import com.intellij.ui.components.JBTextField;
import com.jgoodies.binding.value.BindingConverter;
import com.jgoodies.binding.value.ConverterValueModel;
import com.jgoodies.binding.value.ValueModel;

import javax.swing.JPanel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class LengthField extends JPanel {
    private final JBTextField textField;

    public LengthField(FormValueModel model, ValueModel triggerChannel, Runnable triggerCommit, boolean lob) {
        super(new StudioMigLayout(new LC().insets("0px").fill(),
                new AC().growPrio(200, 0)));

        // Maps between the model and the displayed text. On the way in, null becomes "Unlimited".
        // On the way out, exactly "Unlimited" (case-sensitive) becomes null. Any other string
        // passes through unchanged.
        ConverterValueModel valueModel = new ConverterValueModel(model,
                new BindingConverter<String, String>() {
                    @Override
                    public String targetValue(String sourceValue) {
                        if (sourceValue == null) return "Unlimited";
                        else return sourceValue;
                    }

                    @Override
                    public String sourceValue(String targetValue) {
                        if (targetValue.equals("Unlimited")) return null;
                        else return targetValue;
                    }
                });
        textField = JFormHelper.createTextField(valueModel, triggerChannel, triggerCommit);
        add(textField, new CC().growX());
        initTextField(lob);
    }

    public JBTextField getTextField() {
        return textField;
    }

    public void setLength(String length) {
        textField.setText(length);
        // The field stays editable unless the text equals the bundle's unlimited label. So
        // setLength("255") enables it, and passing that label disables it.
        textField.setEnabled(!EntityResourceBundle.message("AttributePropertiesPanel.lengthFieldUnlimited").equals(length));
    }

    private void initTextField(boolean isLob) {
        // A LOB attribute has no editable length, so the field is disabled and the hint replaces
        // the blank display; other attributes get an empty hint.
        textField.setEnabled(!isLob);
        textField.getEmptyText().setText(isLob ?
                EntityResourceBundle.message("AttributePropertiesPanel.lengthFieldUnlimited") : "");
    }
}
