/*
 * Inspector row for the attribute's column name: it shows the physical column and writes an edit
 * to both the physical and logical column. When empty, the field shows a prompt containing the
 * name the design helper would generate.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr;

import com.google.common.base.Supplier;
import com.telsaria.ampjpb.backend.ed.EntityDesignHelper;
import com.telsaria.ampjpb.model.EntityAttributeModel;
import com.telsaria.ampjpb.model.EntityAttributePsi;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ColumnAttributeItem extends AttributeItem<String> {
    /**
     * Lazily cached logical column name, read on the first get() and not at construction.
     */
    public final Supplier<String> columnSupplier = registerPreComputation(() -> getModel().getColumn());

    public ColumnAttributeItem(Project project, EntityAttributePsi attribute) {
        super(project, attribute);
    }

    @Override
    @NotNull
    public String getName() {
        return EntityResourceBundle.message("AttributePropertiesPanel.column");
    }

    @Nullable
    @Override
    public String doGetValue() {
        return model.getColumnPhysical();
    }

    @Override
    protected void setValueAndCommitToPsi(@NotNull EntityAttributeModel attributeModel, @Nullable String value) {
        // Physical and logical column are set to the same value, so an edit keeps them equal; null
        // clears both.
        attributeModel.setColumnPhysical(value);
        attributeModel.setColumn(value);
    }

    @Nullable
    public String getInputPrompt() {
        // The generated name depends on the attribute's name, mapping type, cardinality, type and
        // owner flag.
        return EntityDesignHelper.getInstance(project)
                .generateAttributeColumnNameWithoutUnderscore(model.getName(), model.getMappingType(),
                        model.getCardinality(), model.getType(), model.isOwner());
    }
}
