/*
 * Keeps a focused class behind a smart pointer, so the inspector model still works after edits to
 * the code. The class, annotation holder and PSI element are all read through that pointer, and
 * they become null once the class is gone, which isExpired reports. Table rows come from the
 * contributor extensions registered for the class's project.
 */
package com.telsaria.ampsbb.inspector.impl.bean

import com.telsaria.ampintellij.KotlinAsJavaSmartPointerFactory
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiModifierListOwner

class SpringComponentInspectorModel(psiClass: PsiClass) :
        SpringAnnotationHolderInspectorModel(),
        PsiClassSpringInspectorModel {

    /**
     * Only the pointer is stored. The constructor argument is not kept, so every getter resolves
     * the class again.
     */
    private val classPointer = KotlinAsJavaSmartPointerFactory.createPointer(psiClass)

    override val psiClass: PsiClass?
        get() = classPointer.element

    override val annotationHolder: PsiModifierListOwner?
        get() = psiClass

    override fun getPsiElement(): PsiElement? =
        psiClass

    override fun createPTableItems(refreshHandler: () -> Unit)= buildPTableItems {
        // When no element or project is available, the builder block adds no rows.
        psiElement?.project?.let { project ->
            SpringComponentInspectorItemsContributor.EP_NAME.getExtensions(project).forEach { contributor ->
                with(contributor) { contribute(this@SpringComponentInspectorModel) }
            }
        }
    }

    override fun getPresentation(): InspectorModel.InfoPresentation {
        val psiClass = psiClass
        // A vanished class yields an empty title and no icon instead of failing.
        return InspectorModel.InfoPresentation(psiClass?.name ?: "", "Spring Bean", psiClass?.getIcon(0))
    }

    override fun isExpired(): Boolean =
        classPointer.element == null

}
