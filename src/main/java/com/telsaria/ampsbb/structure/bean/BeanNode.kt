/*
 * A project-view tree node for a bean class whose children are one DependencyNode per dependency
 * that BeanService collects for that class; it returns the class as its PSI element, so the
 * ProfileAwareNode defaults can resolve its profile and module.
 */
package com.telsaria.ampsbb.structure.bean

import com.telsaria.ampjpb.service.BeanService
import com.telsaria.ampsbb.structure.PsiClassSection
import com.telsaria.ampsbb.structure.dependency.DependencyNode
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement

class BeanNode(project: Project,
               bean: PsiClass,
               settings: ViewSettings) : PsiClassSection(project, bean, settings), ProfileAwareNode {

    private val beanService = BeanService.getInstance(project)

    /**
     * The service is asked again on every call, and an empty dependency list gives a node with no
     * children.
     */
    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> =
            beanService
                    .collectDependencies(value)
                    .map { DependencyNode(project, it, settings) }

    override fun getPsiElement(): PsiElement? = value
}
