/*
 * Shows the class name of a JPA class inspector model as a read-only inspector row. The label
 * comes from the resource bundle, the value is read from the model each time it is requested, and
 * any edit is discarded.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed;

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.JpaClassInspectorModel;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClassNameModelItem extends InspectorModelItem<JpaClassInspectorModel, String> {

    public ClassNameModelItem(Project project, JpaClassInspectorModel model) {
        super(project, model);
    }

    @Override
    public @NotNull String getName() {
        // The label is looked up by key on each call, so it follows the current bundle locale.
        return EntityResourceBundle.message("EntityPropertiesPanel.className");
    }

    @Override
    public @Nullable String doGetValue() {
        return model.getClassName();
    }

    /**
     * Any value passed in is dropped, and the model's class name stays unchanged.
     */
    @Override
    public void setValue_(@Nullable String value) {
        //do nothing
    }
}
