/*
 * Builds a ConstraintItem tree node for one constraint, with its child rows. createConstraint
 * first skips constraints that have no entry in the annotation map. It then copies the enabled
 * state from the model, adds a message row, and runs the caller's block. Inside that block, unary
 * plus appends further rows, which build() attaches in insertion order.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.constraint.Constraint
import com.telsaria.ampjpb.backend.ed.annotation.Annotation
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationHelper

class ConstraintBuilder(val constraint: Constraint, val attribute: EntityAttributePsi) {
    val items = mutableListOf<PTableItem<*>>()

    /**
     * Inside the initializer block, writing +item appends that row.
     */
    operator fun PTableItem<*>.unaryPlus() {
        items.add(this)
    }

    fun build(): ConstraintItem {
        val item = ConstraintItem(constraint, attribute)
        items.forEach { item.addChild(it) }
        return item
    }
}

fun createConstraint(constraint: Constraint,
                     model: EntityAttributePsi,
                     actualAnnotations: Map<String, Annotation> = AnnotationHelper.getAttrAnnotations(model.psiClass.project),
                     initializer: (ConstraintBuilder.() -> Unit) = {}
): ConstraintItem? {
    val project = model.psiClass.project
    // Returns null when the map has no key equal to the constraint's name.
    actualAnnotations[constraint.name] ?: return null
    val constraintBuilder = ConstraintBuilder(constraint, model)
    val currentConstraint = model.constraints.find { it.name == constraint.name }
    // Mutates the passed constraint. For example, if the model has no constraint with this name,
    // isEnabled becomes false.
    constraint.isEnabled = currentConstraint?.isEnabled ?: false
    // Added before the initializer runs, so the message row is always the first child.
    constraintBuilder.items.add(ConstraintMessageItem(project, model, constraint))

    constraintBuilder.initializer()
    return constraintBuilder.build()
}
