/*
 * Roots the navigation tree at a bean factory method, held through a UAST smart pointer so the
 * node yields no children once the method can no longer be restored.
 */
package com.telsaria.ampsbb.bean.navigation.ui.nodes

import com.telsaria.ampsbb.bean.navigation.injection.InjectionsContainer
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.util.PsiTypesUtil
import com.intellij.uast.UastSmartPointer
import org.jetbrains.uast.UMethod

class BeanMethodRootNode(project: Project, beanMethod: UMethod, viewSettings: ViewSettings) :
    BeanNavigationRootNode(project, viewSettings) {

    private val beanMethodPointer = UastSmartPointer(beanMethod, UMethod::class.java)

    override fun getChildren(): List<AbstractTreeNode<*>> {
        val list = mutableListOf<AbstractTreeNode<*>>()

        beanMethodPointer.element?.let {
            // The class comes from the declared return type. For a primitive or unresolved type it
            // is null, so the autowires section gets no parent and the autowired-in section is
            // skipped.
            val psiClass = PsiTypesUtil.getPsiClass(it.returnType)
            val container = InjectionsContainer(it)
            list.add(AutowiresNode(psiClass, project, container, settings))
            psiClass?.let { list.add(AutowiredInNode(it, project, settings)) }
        }
        return list
    }

}
