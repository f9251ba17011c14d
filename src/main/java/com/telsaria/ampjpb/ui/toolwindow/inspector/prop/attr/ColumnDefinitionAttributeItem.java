/*
 * Inspector row for the column definition text, read from and written to the attribute as is. An
 * entry equal to the default is stored as null through the base class.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr;

import com.telsaria.ampjpb.model.EntityAttributeModel;
import com.telsaria.ampjpb.model.EntityAttributePsi;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ColumnDefinitionAttributeItem extends AttributeItem<String> {
    public ColumnDefinitionAttributeItem(Project project, EntityAttributePsi attribute) {
        super(project, attribute);
    }

    @Override
    @NotNull
    public String getName() {
        return EntityResourceBundle.message("AttributePropertiesPanel.columnDefinition");
    }

    @Nullable
    @Override
    public String doGetValue() {
        return model.getColumnDefinition();
    }

    @Override
    protected void setValueAndCommitToPsi(@NotNull EntityAttributeModel attributeModel, @Nullable String value) {
        // Null clears the column definition in the copy; the copy is committed only if this
        // changed it.
        attributeModel.setColumnDefinition(value);
    }
}
