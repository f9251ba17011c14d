/*
 * Lists the GraphQL handler methods of a class as child nodes. Only endpoints whose element is a
 * method carrying one of five Spring GraphQL mapping annotations are kept. For each one kept, the
 * first matching annotation picks the node's icon from the shared map and also supplies its label,
 * which falls back to the method name.
 */
package com.telsaria.ampsbb.structure.role

import com.telsaria.ampjpb.util.hasOneOfAnnotations
import com.telsaria.ampsbb.service.security.EndpointInfo
import com.telsaria.ampsbb.structure.PsiClassSection
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifierListOwner
import com.telsaria.ampjpb.util.getDeclaredStringValue
import javax.swing.Icon

class SecuredGraphQlNode(
    project: Project,
    psiClass: PsiClass,
    private val endpointInfos: List<EndpointInfo>,
    settings: ViewSettings
) : PsiClassSection(project, psiClass, settings) {

    /**
     * The keys also serve as the set of accepted annotations, so adding an entry both admits that
     * annotation and gives it an icon.
     */
    private val annotationFqnsToIcons = mapOf(
        "org.springframework.graphql.data.method.annotation.BatchMapping" to SpringIcons.GraphQL.batchMapping,
        "org.springframework.graphql.data.method.annotation.SchemaMapping" to SpringIcons.GraphQL.schemaMapping,
        "org.springframework.graphql.data.method.annotation.SubscriptionMapping" to SpringIcons.GraphQL.subscriptionMapping,
        "org.springframework.graphql.data.method.annotation.MutationMapping" to SpringIcons.GraphQL.mutationMapping,
        "org.springframework.graphql.data.method.annotation.QueryMapping" to SpringIcons.GraphQL.queryMapping
    )

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        return endpointInfos.filter { isAcceptable(it) }.map {
            SecuredGraphQlMethodNode(project, getMappingName(it), getMappingIcon(it), it, ViewSettings.DEFAULT)
        }
    }

    private fun isAcceptable(element: EndpointInfo): Boolean {
        // Endpoints that are not methods are dropped here, which is what makes the casts in
        // getMappingName and in the child node's constructor hold.
        val method = element.psiElement as? PsiMethod ?: return false
        return method.hasOneOfAnnotations(*annotationFqnsToIcons.keys.toTypedArray())
    }

    private fun getMappingIcon(securedElement: EndpointInfo): Icon? {
        return getAnnotation(securedElement)?.qualifiedName?.let { annotationFqnsToIcons[it] }
    }

    private fun getMappingName(securedElement: EndpointInfo): String {
        val methodName = (securedElement.psiElement as PsiMethod).name
        // The label is the string declared under name or value on the mapping annotation; when
        // none is found, the method name is used instead.
        return getAnnotation(securedElement)?.getDeclaredStringValue("name", "value") ?: methodName
    }

    private fun getAnnotation(securedElement: EndpointInfo): PsiAnnotation? {
        return securedElement.psiElement?.findAnyAnnotation(annotationFqnsToIcons.keys)
    }

    private fun PsiModifierListOwner.findAnyAnnotation(fqns: Set<String>): PsiAnnotation? {
        // Annotations are checked in declaration order, so if a method has both QueryMapping and
        // SchemaMapping, the one written first decides both the icon and the label.
        return annotations.firstOrNull { it.qualifiedName in fqns }
    }
}
