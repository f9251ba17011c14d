/*
 * Abstract base for rows that each edit one part of an attribute's join table. An empty entry
 * replaces the whole join table with the NULL_ANNOTATION sentinel. A non-empty entry first swaps
 * that sentinel for a new JoinTable, then lets the subclass set its one field.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr;

import com.telsaria.ampjpb.model.EntityAttributeModel;
import com.telsaria.ampjpb.model.EntityAttributePsi;
import com.telsaria.ampjpb.util.annotation.JoinTable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JoinTableAttributeItem extends AttributeItem<String> {
    public JoinTableAttributeItem(Project project, EntityAttributePsi attribute) {
        super(project, attribute);
    }

    @Override
    protected void setValueAndCommitToPsi(@NotNull EntityAttributeModel attributeModel, @Nullable String value) {
        // Null or "" removes the entire join table, including the other parts edited by sibling
        // rows.
        if (StringUtil.isEmpty(value)) {
            attributeModel.setJoinTable(JoinTable.NULL_ANNOTATION);
        } else {
            JoinTable joinTable = attributeModel.getJoinTable();
            // An identity check against the sentinel; a fresh JoinTable is created so this code
            // does not write into the shared sentinel.
            if (joinTable == JoinTable.NULL_ANNOTATION) {
                joinTable = new JoinTable();
                attributeModel.setJoinTable(joinTable);
            }
            setJoinTableValue(joinTable, value);
        }
    }

    protected abstract void setJoinTableValue(@NotNull JoinTable joinTable, @NotNull String value);
}
