/*
 * Specializes the attribute selection dialog for PSI fields, taking its title from the
 * id-attribute message and labelling each entry with the field's name.
 */
package com.telsaria.ampjpb.ui.re

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiField

class SimpleSelectFieldDialog(
    project: Project,
    allColumns: Collection<PsiField>,
    selectedIdColumns: Collection<PsiField>
) : SimpleSelectAttributeDialog<PsiField>(
    project,
    allColumns,
    selectedIdColumns,
    EntityResourceBundle.message("select.id.attributes")
) {

    override fun getAttributeName(attribute: PsiField): String {
        return attribute.name
    }
}
