/*
 * Inspector row for the column length, stored as text. It shows a default when no length is set:
 * "Unlimited" for a LOB and "255" otherwise. A validator accepts blank input or a positive
 * integer. LOB attributes cannot be edited.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr;

import com.telsaria.ampjpb.model.EntityAttributeModel;
import com.telsaria.ampjpb.model.EntityAttributePsi;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LengthAttributeItem extends AttributeItem<String> {
    /**
     * Computed on first use and cached, so a LOB flag that changes later does not change the
     * default.
     */
    private final Supplier<String> defaultValueSupplier = registerPreComputation(() -> {
        if (model.isLob()) {
            return "Unlimited";
        }
        return "255";
    });

    public LengthAttributeItem(Project project, EntityAttributePsi attribute) {
        super(project, attribute);
        // Blank means no length and passes. "100" passes, while "0", "-5", "abc" and "3000000000"
        // fail: the last overflows int and throws NumberFormatException.
        addValidator(value -> {
            if (value == null) {
                return null;
            }
            String stringValue = value.toString();
            if (StringUtil.isEmpty(stringValue)) {
                return null;
            }
            try {
                int intValue = Integer.parseInt(stringValue);
                return intValue > 0 ? null : "Incorrect length value: " + stringValue;
            } catch (NumberFormatException e) {
                return "Incorrect length value: " + stringValue;
            }
        });
    }

    @Override
    public boolean isEditable() {
        // Only the LOB flag decides, since the base isEditable is not consulted.
        return !model.isLob();
    }

    @Override
    @NotNull
    public String getName() {
        return EntityResourceBundle.message("AttributePropertiesPanel.length");
    }

    @Nullable
    @Override
    public String doGetValue() {
        String length = model.getLength();
        // Typing "255" on a non-LOB attribute equals the default, so null is stored and the row
        // shows "255" again.
        return length == null ? getDefaultValue() : length;
    }

    @Nullable
    @Override
    public String getDefaultValue() {
        return defaultValueSupplier.get();
    }

    @Override
    protected void setValueAndCommitToPsi(@NotNull EntityAttributeModel attributeModel, @Nullable String value) {
        attributeModel.setLength(value);
    }
}
