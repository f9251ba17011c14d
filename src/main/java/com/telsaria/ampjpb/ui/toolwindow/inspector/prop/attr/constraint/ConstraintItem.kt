/*
 * Shows one constraint as a boolean table group tied to its enabled flag. getValue reads the flag
 * but reports false while the project is indexing. setValue writes it either to the constraint
 * alone or, when isRelatedToPsi is true, through the attribute model into its PSI member.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint

import com.telsaria.ampintellij.ui.ptable.PTableGroupImpl
import com.telsaria.ampintellij.ui.ptable.StatelessItem
import com.telsaria.ampintellij.util.nonBlocking
import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.constraint.Constraint
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.intellij.openapi.project.DumbService
import com.intellij.psi.PsiMember

class ConstraintItem(val constraint: Constraint, val model: EntityAttributePsi) :
    PTableGroupImpl(constraint.name, constraint.isEnabled),
    BooleanTableItem, StatelessItem {

    /**
     * When false, setValue only flips the in-memory flag and leaves the attribute model and PSI
     * untouched.
     */
    var isRelatedToPsi = true

    override fun isValid() = nonBlocking<Boolean> { !model.isExpired }.executeSynchronously()

    override fun getValue(): Boolean {
        val project = model.psiClass.project
        return if (!DumbService.isDumb(project)) isConstraintEnabled() else false
    }

    fun isConstraintEnabled() = constraint.isEnabled

    override fun setValue(value: Any?) {
        // A null or non-Boolean value counts as false, so it disables the constraint.
        val isEnabled = value as? Boolean ?: false
        if (constraint.isEnabled == isEnabled)
            return
        if (!isRelatedToPsi) {
            constraint.isEnabled = isEnabled
            return
        }
        // Replace the constraint in the attribute model and write the attribute back to its PSI member
        nonBlocking {
            model.model.let { attr ->
                constraint.isEnabled = isEnabled
                attr.constraints.apply {
                    // Removing by name before adding keeps one entry per constraint name, so the
                    // toggled constraint replaces any entry with the same name.
                    removeIf { it.name == constraint.name }
                    add(constraint)
                }
                (model.psiElement as? PsiMember)?.also { member ->
                    EntityWriter.getInstance(member).commitAttributeToPsi(model.entity, attr, member)
                }
            }
        }.executeSynchronously()
    }

    /**
     * Column 0 is read-only and every other column is editable.
     */
    override fun isEditable(col: Int) = col != 0
}
