/*
 * Inspector row for an entity's discriminator column name. The value is read from the EntityPsi,
 * and a new one is written to an EntityModel through EntityItem's commit path.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed;

import com.telsaria.ampjpb.model.EntityModel;
import com.telsaria.ampjpb.model.EntityPsi;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DiscriminatorColNameEntityItem extends EntityItem<String> {

    public DiscriminatorColNameEntityItem(Project project, EntityPsi model) {
        super(project, model);
    }

    @Override
    public @NotNull String getName() {
        return EntityResourceBundle.message("EntityPropertiesPanel.discriminatorColumnName");
    }

    @Override
    public @Nullable String getValue_() {
        return model.getDiscriminatorColumnName();
    }

    @Override
    protected void setValueAndCommitToPsi(@NotNull EntityModel entityModel, @Nullable String value) {
        entityModel.setDiscriminatorColumnName(value);
    }

    /**
     * A value equal to "DTYPE" is turned into null by EntityItem.setValue_, so entering DTYPE
     * calls setDiscriminatorColumnName(null) rather than storing the name.
     */
    @Override
    public @Nullable String getDefaultValue() {
        return "DTYPE";
    }

    /**
     * The default doubles as the prompt text shown while the field is empty.
     */
    @Nullable
    public String getInputPrompt() {
        return getDefaultValue();
    }
}
