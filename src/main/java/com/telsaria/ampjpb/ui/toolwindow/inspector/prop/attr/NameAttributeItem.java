/*
 * Shows the attribute's name from the model as a property whose edits are discarded.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr;

import com.telsaria.ampjpb.model.EntityAttributePsi;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NameAttributeItem extends AttributeItem<String> {

    public NameAttributeItem(Project project, EntityAttributePsi attribute) {
        super(project, attribute);
    }

    @Override
    public @NotNull String getName() {
        return EntityResourceBundle.message("AttributePropertiesPanel.name");
    }

    @Override
    public @Nullable String doGetValue() {
        return model.getName();
    }

    /**
     * Edits from the table are dropped, so the displayed name always comes from the model.
     */
    @Override
    public void setValue_(@Nullable String value) {
        // read only
    }
}
