/*
 * Accepts a non-empty name only when no sequence generator known to the project's
 * LiquibaseReferenceManager already uses it, either as its sequence name or as its own name.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory

import com.telsaria.ampjpb.reference.LiquibaseReferenceManager
import com.telsaria.ampintellij.ui.validation.AbstractNotEmptyStringValidator
import com.intellij.openapi.project.Project
import javax.swing.JComponent

class ExistingSequenceOrGeneratorNameValidator(
    errorMessage: String,
    val component: JComponent,
    val project: Project
) : AbstractNotEmptyStringValidator(errorMessage, component) {

    override fun isValidNotEmptyValue(value: String?): Boolean {
        // A disabled field is never rejected, so an inactive input cannot block the form.
        if (!component.isEnabled) {
            return true
        }

        val referenceManager = LiquibaseReferenceManager.getInstance(project)
        val sequenceItems = referenceManager.getSequenceGenerators()

        val sequenceNames = sequenceItems.map { it.sequenceName }
        val names = sequenceItems.map { it.name }
        val allNames = (sequenceNames + names).distinct()

        return allNames.none { it == value }
    }
}
