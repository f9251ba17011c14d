/*
 * Presents an attribute's mutability as a boolean property that is the inverse of its read-only
 * flag. When the project's Lombok service reports getter and setter generation, the same edit also
 * sets the Lombok setter flag.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr;

import com.telsaria.ampjpb.backend.ed.indexing.LombokService;
import com.telsaria.ampjpb.model.EntityAttributeModel;
import com.telsaria.ampjpb.model.EntityAttributePsi;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MutableAttributeItem extends AttributeItem<Boolean> implements BooleanTableItem {
    /**
     * Looked up once in the constructor and reused on every edit.
     */
    private LombokService lombokService;

    public MutableAttributeItem(Project project, EntityAttributePsi attribute) {
        super(project, attribute);
        this.lombokService = LombokService.Companion.getInstance(project);
    }

    @Override
    public @NotNull String getName() {
        return EntityResourceBundle.message("AttributePropertiesPanel.mutable");
    }

    @Override
    public @Nullable Boolean doGetValue() {
        return !model.isReadOnly();
    }

    @Override
    protected void setValueAndCommitToPsi(@NotNull EntityAttributeModel attributeModel,
                                          @Nullable Boolean value) {
        // Only an explicit FALSE makes the attribute read-only, so a null value leaves it mutable.
        attributeModel.setReadOnly(Boolean.FALSE.equals(value));

        if (lombokService.generateGettersAndSetters()) {
            // Here only TRUE enables the setter, so a null value gives a mutable attribute with no
            // Lombok setter.
            attributeModel.setLombokSetter(Boolean.TRUE.equals(value));
        }
    }
}
