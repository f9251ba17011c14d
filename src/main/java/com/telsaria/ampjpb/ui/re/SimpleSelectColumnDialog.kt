/*
 * Specializes the attribute selection dialog for database columns, taking its title from the
 * id-column message and labelling each entry with the column's name.
 */
package com.telsaria.ampjpb.ui.re

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.project.Project
import liquibase.structure.core.Column

class SimpleSelectColumnDialog(
    project: Project,
    allColumns: Collection<Column>,
    selectedIdColumns: Collection<Column>
) : SimpleSelectAttributeDialog<Column>(
    project,
    allColumns,
    selectedIdColumns,
    EntityResourceBundle.message("select.id.columns")
) {

    override fun getAttributeName(attribute: Column): String {
        return attribute.name
    }
}
