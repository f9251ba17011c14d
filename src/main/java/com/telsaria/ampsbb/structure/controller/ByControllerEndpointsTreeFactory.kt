/*
 * Groups endpoints by the class that contains their PSI element and builds one controller section
 * per class, sorted by simple name and then by qualified name. Endpoints with no containing class
 * are left out of the tree.
 */
package com.telsaria.ampsbb.structure.controller

import com.telsaria.ampjpb.util.getContainingClass
import com.telsaria.ampsbb.service.security.EndpointInfo
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass

class ByControllerEndpointsTreeFactory : EndpointsTreeFactory {

    override fun createTree(endpoints: Sequence<EndpointInfo>,
                            project: Project,
                            settings: ViewSettings
    ): List<AbstractTreeNode<*>> {

        // Endpoints without a PSI element, or whose containing class cannot be found, fall under
        // the null key.
        val controllers = endpoints
                .groupBy { endpointInfo ->
                    endpointInfo.psiElement?.let { it.getContainingClass() }
                }

        // Dropping the null key first makes the cast safe; a name can be null, and the comparator
        // orders nulls first.
        val controller2endpoint = controllers
                .filterKeys { it != null }
                .mapKeys { it.key as PsiClass }
                .toSortedMap(compareBy<PsiClass>({ it.name }, { it.qualifiedName }))

        // Each section gets its class's endpoints in the order the input sequence produced them.
        return controller2endpoint
            .map { ControllerSection(it.key, settings, endpoints = it.value) }
    }

}
