/*
 * Inspector row for the name of the join table's first inverse join column. Edits reach it through
 * the base join-table logic, which creates the join table when it is missing. Only the first
 * inverse join column is read or written here.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr;

import com.telsaria.ampjpb.model.EntityAttributePsi;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.util.annotation.JoinColumn;
import com.telsaria.ampjpb.util.annotation.JoinTable;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JoinTableInverseJoinColumnNameAttributeItem extends JoinTableAttributeItem {
    public JoinTableInverseJoinColumnNameAttributeItem(Project project, EntityAttributePsi attribute) {
        super(project, attribute);
    }

    @Override
    protected void setJoinTableValue(@NotNull JoinTable joinTable, @NotNull String value) {
        // Writes the name on the same first inverse join column that doGetValue reads.
        joinTable.getFirstInverseJoinColumn().setName(value);
    }

    @Override
    @NotNull
    public String getName() {
        return EntityResourceBundle.message("AttributePropertiesPanel.inverseJoinColumnName");
    }

    @Nullable
    @Override
    public String doGetValue() {
        // Reads the first inverse join column of whatever join table the attribute holds,
        // including the NULL_ANNOTATION sentinel.
        JoinColumn inverseJoinColumn = model.getJoinTable().getFirstInverseJoinColumn();
        return inverseJoinColumn.getName();
    }

}
