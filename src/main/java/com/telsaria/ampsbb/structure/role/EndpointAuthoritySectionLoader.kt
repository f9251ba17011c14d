/*
 * Builds the endpoint children of an authority node for one module. It collects the module's
 * secured endpoints and keeps those that the role service matches to this authority and anonymous
 * flag. It then splits them into ordinary endpoints, laid out as a path tree, and GraphQL
 * endpoints, grouped by their owning class. Each non-empty group becomes one section node,
 * endpoints first, so the result holds zero, one or two nodes.
 */
package com.telsaria.ampsbb.structure.role

import com.telsaria.ampsbb.service.RoleService
import com.telsaria.ampsbb.service.security.EndpointScope
import com.telsaria.ampsbb.service.security.SecurityService
import com.telsaria.ampsbb.structure.controller.ByPathEndpointsTreeFactory
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiClass

class EndpointAuthoritySectionLoader : AuthoritySectionLoader {

    override fun loadSections(module: Module,
                              isAnonymous: Boolean,
                              authority: String,
                              settings: ViewSettings): List<AbstractTreeNode<*>> {
        val project = module.project

        val securityService = SecurityService.getInstance(project)
        val roleService = RoleService.getInstance(project)

        val secured = securityService.collectEndpointSecured(module)
                .filter {
                    roleService.isSecuredByAuthority(authority, isAnonymous, it)
                }

        val securedEndpoints = secured.map { it.endpointInfo }

        val factory = ByPathEndpointsTreeFactory()

        // Every scope except GRAPHQL goes to the path tree factory.
        val endpointsNodes = factory.createTree(securedEndpoints.filter { it.scope != EndpointScope.GRAPHQL }.asSequence(), project, settings)

        // Endpoints whose element is null or whose parent is not a PsiClass fall under the null
        // key and are dropped, and class nodes that end up with no children are removed.
        val graphQlNodes = securedEndpoints.asSequence()
                .filter { it.scope == EndpointScope.GRAPHQL }
                .groupBy { it.psiElement?.parent as? PsiClass }
                .filterKeys { it != null }
                .map { SecuredGraphQlNode(project, it.key!!, it.value, settings) }
                .filter { it.children.isNotEmpty() }
                .toList()

        val result = mutableListOf<AbstractTreeNode<*>>()

        // A section is added only when it has nodes, so an authority with no matching endpoints
        // shows no Endpoints or GraphQL heading.
        if (endpointsNodes.isNotEmpty()) {
            val endpointsSection = EndpointsSection(module, endpointsNodes, settings)
            result.add(endpointsSection)
        }

        if (graphQlNodes.isNotEmpty()) {
            val graphQlSection = GraphQlSection(module, graphQlNodes, settings)
            result.add(graphQlSection)
        }

        return result
    }
}
