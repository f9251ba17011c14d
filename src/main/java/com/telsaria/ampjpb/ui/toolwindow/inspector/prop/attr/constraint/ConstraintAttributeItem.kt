/*
 * A base for rows that edit one value of a validation constraint on an entity attribute.
 * Subclasses supply only a typed getter and setter. This class decides which constraint instance
 * they act on. With isRelatedToPsi true, the instance is looked up by name in the attribute model,
 * and writes then go on to the superclass commit. With it false, the instance passed in is read
 * and written directly, with no further commit step.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint

import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.constraint.Constraint
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.AttributeItem
import com.intellij.openapi.project.Project

abstract class ConstraintAttributeItem<T, M>(project: Project?,
                                             attribute: EntityAttributePsi?,
                                             val constraint: Constraint) : AttributeItem<M>(project, attribute) {

    /**
     * Defaults to true. Set it to false before use when the row should edit the detached
     * constraint object rather than the model's copy.
     */
    var isRelatedToPsi: Boolean = true

    /**
     * If the model has no constraint with this name, the method returns before anything is written
     * or committed.
     */
    override fun setValueAndCommitToPsi(attributeModel: EntityAttributeModel, value: M?) {
        // When bound to PSI, the model's own constraint instance with the same name is updated
        val foundConstraint = if (isRelatedToPsi) {
            attributeModel.constraints.find { it.name == constraint.name } ?: return
        } else {
            constraint
        }
        @Suppress("UNCHECKED_CAST")
        setValueToConstraint(foundConstraint as T, value)

        // Runs only after the value has been stored in the constraint object.
        super.setValueAndCommitToPsi(attributeModel, value)
    }

    /**
     * Returns null when the model lacks a constraint with this name. In PSI mode, model must be an
     * EntityAttributePsi or the cast throws.
     */
    override fun doGetValue(): M? {
        val constraint = if (isRelatedToPsi) {
            (model as EntityAttributePsi).constraints.find { it.name == constraint.name } ?: return null
        } else {
            constraint
        }
        @Suppress("UNCHECKED_CAST")
        return getConstraintValue(constraint as T)
    }

    /**
     * In PSI mode the superclass path handles the write. Otherwise only the held constraint
     * changes.
     */
    override fun setValue_(value: M?) {
        if (isRelatedToPsi) {
            super.setValue_(value)
            return
        }

        @Suppress("UNCHECKED_CAST")
        setValueToConstraint(constraint as T, value)
    }

    /**
     * The row is editable only while its constraint is enabled. createConstraint sets that flag
     * from the model.
     */
    override fun isEditable(): Boolean {
        return constraint.isEnabled
    }

    abstract fun setValueToConstraint(constraint: T, value: M?)

    abstract fun getConstraintValue(constraint: T): M?
}
