/*
 * Roots the navigation tree at a single bean class, with one ClassNode that is created once and
 * returned on every getChildren call. That class node expands into an autowires section fed by the
 * class's own injections and an autowired-in section. It adds a domain-entity section only when
 * InjectionUtils reports the class as a Spring Data repository or MyBatis mapper class. Opening
 * the node goes to the class through a descriptor provider built from the same class.
 */
package com.telsaria.ampsbb.bean.navigation.ui.nodes

import com.telsaria.ampjpb.util.InjectionUtils
import com.telsaria.ampsbb.bean.navigation.injection.InjectionsContainer
import com.telsaria.ampsbb.bean.navigation.ui.InitiallyExpandedNode
import com.telsaria.ampsbb.bean.navigation.ui.OpenFileDescriptorProvider
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.nodes.ClassTreeNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass

class BeanClassRootNode(project: Project, bean: PsiClass, settings: ViewSettings)
    : BeanNavigationRootNode(project, settings) {

    private val myClassNode = ClassNode(project, bean, settings)

    override fun getChildren(): List<AbstractTreeNode<*>> {
        return listOf(myClassNode)
    }

    class ClassNode(project: Project, psiClass: PsiClass, viewSettings: ViewSettings) :
            ClassTreeNode(project, psiClass, viewSettings), InitiallyExpandedNode, OpenFileDescriptorProvider {

        private val delegate = OpenFileDescriptorProvider.createOpenClassDescriptorProvider(psiClass)

        override fun getChildrenImpl(): MutableCollection<AbstractTreeNode<*>> {
            val list = mutableListOf<AbstractTreeNode<*>>()
            list.add(AutowiresNode(psiClass, project, InjectionsContainer(psiClass), settings))
            list.add(AutowiredInNode(value, project, settings))
            // The order of the additions sets the order shown: autowires, then autowired-in, then
            // the optional entity section last.
            if (InjectionUtils.isSpringDataRepository(psiClass) || InjectionUtils.isMyBatisMapperClass(psiClass)) {
                list.add(DomainEntityNodeSection(project, psiClass, settings))
            }
            return list
        }

        override fun getOpenFileDescriptor(): OpenFileDescriptor? =
            delegate.getOpenFileDescriptor()


    }

}
