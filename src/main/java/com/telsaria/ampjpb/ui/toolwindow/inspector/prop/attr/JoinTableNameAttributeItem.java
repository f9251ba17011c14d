/*
 * Inspector row for the join table's own name. It reads the name from the attribute's join table,
 * and non-empty edits go to that table through the base class, which creates the table if needed.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr;

import com.telsaria.ampjpb.model.EntityAttributePsi;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.util.annotation.JoinTable;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JoinTableNameAttributeItem extends JoinTableAttributeItem {

    public JoinTableNameAttributeItem(Project project, EntityAttributePsi attribute) {
        super(project, attribute);
    }

    @Override
    @NotNull
    public String getName() {
        return EntityResourceBundle.message("AttributePropertiesPanel.joinTableName");
    }

    @Nullable
    @Override
    public String doGetValue() {
        return model.getJoinTable().getName();
    }

    @Override
    protected void setJoinTableValue(@NotNull JoinTable joinTable, @NotNull String value) {
        // Sets only the table name; its join columns are left unchanged.
        joinTable.setName(value);
    }
}
