/*
 * Tree node for one DTO field that can expand into the field's type. Presentation reuses the
 * platform field node's text, widens the colon, and picks a DTO icon for non-basic class types and
 * a basic-type icon otherwise. Children come from the field type: collections are unwrapped to
 * their element type, and other resolvable non-basic classes are expanded through
 * createDtoChildren, which creates FieldNodes again.
 */
package com.telsaria.ampsbb.dto

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.model.Datatypes
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.nodes.PsiFieldNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiField
import com.intellij.psi.PsiType
import com.intellij.psi.util.InheritanceUtil
import com.intellij.psi.util.PsiUtil
import org.jetbrains.uast.UField

class FieldNode(project: Project, private val uField: UField, private val settings: ViewSettings) :
    PsiFieldNode(project, uField.javaPsi as PsiField, settings) {
    override fun updateImpl(data: PresentationData) {
        super.updateImpl(data)
        // Put a space after the colon between field name and type
        data.presentableText = data.presentableText?.replace(":", ": ")
        val type = uField.type
        val icon = if (type.asNonBasicClassType() != null) {
            JpaIcons.Jpa.Dto
        } else {
            JpaIcons.Persistence.StandardBasic
        }
        data.setIcon(icon)
    }

    /**
     * Returning false gives every field an expand handle, even primitives whose getChildrenImpl
     * then returns nothing.
     */
    override fun isAlwaysLeaf(): Boolean {
        return false
    }

    override fun getChildrenImpl(): List<AbstractTreeNode<*>> {
        return buildChildren(uField.type)
    }

    /**
     * Example: for List<AddressDto> the resolved class inherits Collection, so AddressDto is
     * recursed on and yields its entity, mapper and field nodes; an unresolved type or an element
     * type that cannot be determined gives an empty list.
     */
    private fun buildChildren(type: PsiType): List<AbstractTreeNode<*>> {
        val classType = type.asNonBasicClassType()
        if (classType != null) {
            val psiClass = classType.resolve()
            if (psiClass != null) {

                if (InheritanceUtil.isInheritor(psiClass, "java.util.Collection")) {
                    // For collections, show the children of the element type
                    val itemsType = PsiUtil.substituteTypeParameter(type, "java.util.Collection", 0, true)
                        ?: return emptyList()
                    return buildChildren(itemsType)
                } else {
                    return createDtoChildren(psiClass, settings)
                }
            }
        }
        return emptyList()
    }

    /**
     * Null for non-class types such as primitives and arrays and for any type
     * Datatypes.BasicDatatype recognises strictly; only the remaining class types count as
     * structured.
     */
    private fun PsiType.asNonBasicClassType(): PsiClassType? {
        if (this !is PsiClassType) {
            return null
        }
        val isBasicType = Datatypes.BasicDatatype.getInstanceStrict(this) != null
        if (isBasicType) {
            return null
        }
        return this
    }
}
