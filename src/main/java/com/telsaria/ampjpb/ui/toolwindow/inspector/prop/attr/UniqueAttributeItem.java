/*
 * Exposes the attribute's unique flag as a boolean property, read from the model and written back
 * on edit.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr;

import com.telsaria.ampjpb.model.EntityAttributeModel;
import com.telsaria.ampjpb.model.EntityAttributePsi;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UniqueAttributeItem extends AttributeItem<Boolean> implements BooleanTableItem {

    public UniqueAttributeItem(Project project, EntityAttributePsi attribute) {
        super(project, attribute);
    }

    @Override
    public @NotNull String getName() {
        return EntityResourceBundle.message("AttributePropertiesPanel.unique");
    }

    @Override
    public @Nullable Boolean doGetValue() {
        return model.isUnique();
    }

    @Override
    protected void setValueAndCommitToPsi(@NotNull EntityAttributeModel attributeModel, @Nullable Boolean value) {
        // Both null and FALSE clear the flag. Only TRUE makes the attribute unique.
        attributeModel.setUnique(Boolean.TRUE.equals(value));
    }
}
