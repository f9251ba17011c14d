/*
 * Shows one node of the endpoints tree. Each node wraps an EndpointNodeItem and builds its whole
 * subtree once, at construction, by wrapping the item's children in further EndpointNode
 * instances. update draws the label, icon, tooltip and grayed suffixes from the item's
 * EndpointInfo. Grouping items that carry no EndpointInfo get only their path and the mixed icon.
 * Navigation, the data snapshot and the module lookup all read that same EndpointInfo and its
 * PsiElement.
 */
package com.telsaria.ampsbb.structure.controller

import com.telsaria.ampintellij.ui.structure.HSection
import com.telsaria.ampsbb.model.spring.controller.ControllerParser
import com.telsaria.ampsbb.model.spring.controller.RequestMapping
import com.telsaria.ampsbb.service.security.EndpointInfo
import com.telsaria.ampsbb.service.security.EndpointScope
import com.telsaria.ampsbb.service.security.toUrlPath
import com.telsaria.ampsbb.structure.bean.ProfileAwareNode
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.PsiNavigateUtil
import com.telsaria.ampjpb.util.module
import com.intellij.openapi.module.Module

class EndpointNode(
    project: Project,
    endpointNodeItem: EndpointNodeItem,
    val viewSettings: ViewSettings
) : HSection<EndpointNodeItem>(project, endpointNodeItem, viewSettings), ProfileAwareNode, UiDataProvider {

    /**
     * Computed once and recursively when the node is built, so the full subtree exists before the
     * tree asks for it, and later edits to the item's childs are not seen.
     */
    private val childrenImpl = childNodes()

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> = childrenImpl

    // Sorts the item's own child list in place, then wraps each child in a node
    private fun childNodes(): List<AbstractTreeNode<*>> {
        val childs = value.childs
        // Non-GraphQL children have a null mapping type, and compareBy orders nulls first, so they
        // come before GraphQL children; ties are then ordered by the key's URL path.
        childs.sortWith(compareBy<EndpointNodeItem> {
            (it.value?.requestMapping as? ControllerParser.GraphQlRequestMapping)?.mappingType
        }.thenBy {
            it.key.toUrlPath()
        })
        return childs
            .map { EndpointNode(project, it, viewSettings) }
    }

    override fun getVirtualFile(): VirtualFile? =
        getPsiElement()?.containingFile?.virtualFile

    override fun getPsiElement(): PsiElement? =
        value.value?.psiElement

    override fun update(presentation: PresentationData) {
        // A key whose URL path is blank is shown as /.
        val pathValue = value.toString().ifBlank { "/" }
        val endpointInfo = value.value
        val requestMapping = endpointInfo?.requestMapping
        // GraphQL endpoints are labelled by their mapping name instead of the path.
        if (endpointInfo?.scope == EndpointScope.GRAPHQL && requestMapping != null) {
            presentation.addText(requestMapping.name, SimpleTextAttributes.REGULAR_ATTRIBUTES)
        } else {
            presentation.addText(pathValue, SimpleTextAttributes.REGULAR_ATTRIBUTES)
        }
        // Set before the null check, so items without EndpointInfo, which stop on the next line,
        // still get an icon.
        presentation.setIcon(SpringIcons.Methods.mixedIcon32)
        endpointInfo ?: return
        when (endpointInfo.scope) {
            EndpointScope.GRAPHQL -> {
                val graphQlRequestMapping = requestMapping as? ControllerParser.GraphQlRequestMapping
                graphQlRequestMapping?.let {
                    presentation.setIcon(SpringIcons.GraphQL.getIcon(it.mappingType))
                } ?: presentation.setIcon(SpringIcons.GraphQL.graphQlIcon)
            }
            else -> {
                // Exactly one HTTP method gets that method's icon; no method or several methods
                // keep the mixed icon.
                if (endpointInfo.method.size == 1) {
                    presentation.setIcon(SpringIcons.Methods.getIcon(endpointInfo.method[0]))
                } else {
                    presentation.setIcon(SpringIcons.Methods.mixedIcon32)
                }
            }
        }
        val psiElement = endpointInfo.psiElement
        // Gives Class#method for methods, or #method when the containing class has no name; other
        // element kinds give a null tooltip.
        val location = when (psiElement) {
            is PsiMethod -> "${psiElement.containingClass?.name ?: ""}#${psiElement.name}"
            is PsiClass -> psiElement.name
            else -> null
        }
        presentation.setTooltip(location)
        value.value?.requestMapping?.let { methodMapping ->
            val methodRequestParams = methodMapping
                .methodSignatureRequestParams
                .filter { it.required }
                .map { it.name }
            // Declared params plus required signature params, deduplicated: params [id] with
            // required [id, page] give ?id,page.
            val methodParams = (methodMapping.params + methodRequestParams).distinct()
            if (methodParams.isNotEmpty()) {
                presentation.addText("?${methodParams.joinToString(",")}", SimpleTextAttributes.GRAYED_ATTRIBUTES)
            }
        }
        val scope = endpointInfo.scope
        // MVC endpoints get a [MVC] tag, GraphQL and REST ones show their return type when known,
        // and other scopes add nothing.
        if (scope == EndpointScope.MVC) {
            presentation.addText(" [${scope.name}]", SimpleTextAttributes.GRAYED_ATTRIBUTES)
        } else if (scope == EndpointScope.GRAPHQL || scope == EndpointScope.REST) {
            requestMapping?.returnType?.let {
                presentation.addText(" : $it", SimpleTextAttributes.GRAYED_ATTRIBUTES)
            }
        }
    }

    override fun navigate(requestFocus: Boolean) {
        PsiNavigateUtil.navigate(getPsiElement()?.navigationElement)
    }

    override fun canNavigate(): Boolean {
        return true
    }

    override fun canNavigateToSource(): Boolean {
        return getPsiElement() != null
    }

    /**
     * Both values are computed only when an action asks for them.
     */
    override fun uiDataSnapshot(sink: DataSink) {
        sink.lazy(RequestMapping.dataKey) {
            value.value?.requestMapping
        }
        sink.lazy(EndpointInfo.DATA_KEY) {
            value.value
        }
    }
}

/**
 * Null when the value is not an EndpointNodeItem or has no endpoint info or PsiElement.
 */
fun EndpointNode.module(): Module? {
    val item = value as? EndpointNodeItem ?: return null
    val value = item.value ?: return null
    val psiElement = value.psiElement ?: return null
    return psiElement.module()
}
