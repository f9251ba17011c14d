/*
 * Declares how a Kotlin entity attribute's default value and read-only state are changed. A
 * factory picks the implementation from the kind of declaration: properties and constructor
 * parameters each get their own updater. Any other declaration kind throws
 * IllegalArgumentException.
 */
package com.telsaria.ampjpb.backend.ed

import com.telsaria.ampjpb.model.EntityAttribute
import org.jetbrains.kotlin.psi.KtCallableDeclaration
import org.jetbrains.kotlin.psi.KtParameter
import org.jetbrains.kotlin.psi.KtProperty

abstract class KtEntityAttributeUpdater {
    abstract fun modifyDefaultValue(attribute: EntityAttribute, attrProp: KtCallableDeclaration)
    abstract fun makeReadonly(attrProp: KtCallableDeclaration, readOnly: Boolean)

    companion object {
        // Each call builds a new updater bound to the declaration's project.
        fun getInstance(ktCallableDeclaration: KtCallableDeclaration): KtEntityAttributeUpdater {
            return when(ktCallableDeclaration) {
                is KtProperty -> KtPropertyAttributeUpdater(ktCallableDeclaration.project)
                is KtParameter -> KtParameterAttributeUpdater(ktCallableDeclaration.project)
                else -> throw IllegalArgumentException("Unsupported attribute type")
            }
        }
    }
}
