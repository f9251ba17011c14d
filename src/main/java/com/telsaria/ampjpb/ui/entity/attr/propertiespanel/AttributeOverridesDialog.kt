/*
 * Table dialog that edits an embedded attribute's attribute overrides as Name/Column rows.
 * showAndGet(attribute) prepares the table before opening it. It checks that the attribute's type
 * is an embeddable entity with named attributes, limits the Name column to those names and loads
 * the existing overrides. Validation blocks confirmation while any row has a blank column.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampintellij.ui.dialog.TableDialog
import com.telsaria.ampintellij.util.swing.JpbAbstractTableModel.ColumnMetaInfo
import com.telsaria.ampintellij.util.swing.JpbAbstractTableModel.EditableColumnMetaInfo
import com.telsaria.ampjpb.model.AttributeOverride
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo

class AttributeOverridesDialog(project: Project) : TableDialog<AttributeOverride>(project, mutableListOf(), "Attribute Overrides") {

    override fun createColumnMetaInfo(): MutableList<ColumnMetaInfo<AttributeOverride, *>> {
        val result = mutableListOf<ColumnMetaInfo<AttributeOverride, *>>()
        result += EditableColumnMetaInfo(
                "Name",
                { it.name },
                { attrOverride, name -> attrOverride.name = name as String },
                String::class.java
        )
        result += EditableColumnMetaInfo(
                "Column",
                { it.column },
                { attrOverride, colName -> attrOverride.column = colName as String },
                String::class.java
        )
        return result
    }

    /**
     * New rows start with an empty name and column, so they fail validateAll until a column is
     * entered.
     */
    override fun newValue() = AttributeOverride("", "")

    override fun validateAll(): List<ValidationInfo> {
        val result = mutableListOf<ValidationInfo>()
        // Only blank columns are reported, as one message for all rows, while blank names pass.
        // For example, rows ("id","ID") and ("code","  ") give exactly one ValidationInfo.
        val hasColumnBlank = resultItems.any { it.column.isBlank() }
        if (hasColumnBlank) {
            result += ValidationInfo("Column haven't specified")
        }
        return result
    }

    fun showAndGet(attribute: EntityAttribute): Boolean {
        val referenceType = attribute.type
        if (referenceType is Entity && referenceType.isEmbeddable) {
            // Null attribute names are dropped. If none remain, a warning is shown and the dialog
            // never opens.
            val entityAttr = referenceType.allAttributes.mapNotNull { it.name }
            if (entityAttr.isEmpty()) {
                HNotificationManager.getInstance(project).showNotification("Entity '${referenceType.model.className}' have no attributes", NotificationType.WARNING)
                return false
            }
            // Column 0 is Name, so its editor becomes a selection limited to the embeddable's
            // attribute names.
            table.columnModel.getColumn(0).cellEditor = SelectCellEditor(entityAttr)
            // Each existing override goes through copy() and nulls are dropped before the list
            // becomes table data.
            val attrOverrides = attribute.attributeOverrides.mapNotNull { it.copy() }.toMutableList()
            model.setData(attrOverrides)
            return showAndGet()
        } else {
            // Non-entity types and non-embeddable entities only get a warning and return false.
            HNotificationManager.getInstance(project).showNotification("Attribute must be an embedded type", NotificationType.WARNING)
            return false
        }
    }
}
