/*
 * Inspector row with a boolean editor for the attribute's create-field flag, read from and written
 * to the attribute model.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr;

import com.telsaria.ampjpb.model.EntityAttributeModel;
import com.telsaria.ampjpb.model.EntityAttributePsi;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreateFieldAttributeItem extends AttributeItem<Boolean> implements BooleanTableItem {
    public CreateFieldAttributeItem(Project project, EntityAttributePsi attribute) {
        super(project, attribute);
    }

    @Override
    @NotNull
    public String getName() {
        return EntityResourceBundle.message("AttributePropertiesPanel.createField");
    }

    @Nullable
    @Override
    public Boolean doGetValue() {
        return model.isCreateField();
    }

    @Override
    protected void setValueAndCommitToPsi(@NotNull EntityAttributeModel attributeModel, @Nullable Boolean value) {
        // Only Boolean.TRUE yields true; null and false both store false, so the model flag is
        // never null.
        attributeModel.setCreateField(Boolean.TRUE.equals(value));
    }
}
