/*
 * Leaf node in the structure tree for one method, held through a smart pointer so it can still
 * resolve after the file is reparsed. Navigation and getPsiElement resolve the pointer on each
 * call. Equality and hash combine the parent section's with the resolved method. The label shows
 * the text value followed by the method's class name in grey.
 */
package com.telsaria.ampsbb.structure.configuration

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampsbb.structure.bean.ProfileAwareNode
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.ide.util.treeView.NodeDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.PsiNavigateUtil
import javax.swing.Icon

class BeanMethodNode(
    project: Project,
    value: String,
    myIcon: Icon?,
    method: PsiMethod,
    val nodeWeight: Int = NodeDescriptor.getDefaultWeight()
) : HStringSection(project, value, myIcon), ProfileAwareNode {
    /**
     * Resolves to null once the method is gone; getPsiElement, hashCode and update all accept that
     * null.
     */
    val methodPointer: SmartPsiElementPointer<PsiMethod> = method.createSmartPointer()

    override fun getChildrenImpl() = listOf<AbstractTreeNode<*>>()

    override fun canNavigate() = true

    override fun navigate(requestFocus: Boolean) {
        val method = methodPointer.element

        PsiNavigateUtil.navigate(method, requestFocus)
    }

    override fun getWeight(): Int = nodeWeight

    override fun getPsiElement(): PsiElement? = methodPointer.element

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as BeanMethodNode

        // Two nodes whose methods both no longer resolve pass this check, since both sides are
        // null.
        if (methodPointer.element != other.methodPointer.element) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Mirrors equals: a method that no longer resolves adds 0.
        result = 31 * result + (methodPointer.element?.hashCode() ?: 0)
        return result
    }

    override fun update(presentation: PresentationData) {
        super.update(presentation)

        presentation.addText("$value ", SimpleTextAttributes.REGULAR_ATTRIBUTES)
        // Empty text when the method is gone or has no containing class, so the label is then just
        // the value and a trailing space.
        presentation.addText((methodPointer.element?.containingClass)?.name ?: "", SimpleTextAttributes.GRAYED_ATTRIBUTES)
    }
}
