/*
 * Inspector row for the name of the join table's first join column. It follows the same path as
 * the inverse-column row: empty clears the join table, and otherwise the name is set on that first
 * column.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr;

import com.telsaria.ampjpb.model.EntityAttributePsi;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.util.annotation.JoinColumn;
import com.telsaria.ampjpb.util.annotation.JoinTable;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JoinTableJoinColumnNameAttributeItem extends JoinTableAttributeItem {
    public JoinTableJoinColumnNameAttributeItem(Project project, EntityAttributePsi attribute) {
        super(project, attribute);
    }

    @Override
    protected void setJoinTableValue(@NotNull JoinTable joinTable, @NotNull String value) {
        // Sets the name on the first join column, which is the same column doGetValue reads.
        joinTable.getFirstJoinColumn().setName(value);
    }

    @Override
    @NotNull
    public String getName() {
        return EntityResourceBundle.message("AttributePropertiesPanel.joinColumnName");
    }

    @Nullable
    @Override
    public String doGetValue() {
        // Reads the first join column of whatever join table the attribute holds, including the
        // NULL_ANNOTATION sentinel.
        JoinColumn joinColumn = model.getJoinTable().getFirstJoinColumn();
        return joinColumn.getName();
    }
}
