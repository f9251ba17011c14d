/*
 * Base for line markers that attach a popup group of designer actions to the identifier of
 * matching PSI elements. The first element of the batch decides visibility for the whole batch,
 * using its module, project and file. Each element is then lifted to its UAST parent's Java PSI
 * and filtered by the subclass's elementTypes and isAvailable. It becomes a marker only if it has
 * actions. Subclasses may override the open hooks to change visibility, element preparation or
 * actions.
 */
package com.telsaria.ampsbb.designer

import com.telsaria.ampintellij.CommonIcons
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.DesignerActionManager
import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampintellij.util.isInGeneratedSources
import com.telsaria.ampjpb.linemarker.ActionsLineMarkerInfo
import com.telsaria.ampjpb.util.isCompiled
import com.telsaria.ampjpb.util.isNavigationElementWritable
import com.telsaria.ampjpb.util.module
import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProviderDescriptor
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiNameIdentifierOwner
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.uast.getUParentForIdentifier

abstract class ActionsLineMarkerProvider<T : PsiElement> : LineMarkerProviderDescriptor() {

    /**
     * The fast pass never produces markers, so every marker comes from collectSlowLineMarkers.
     */
    override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? = null

    override fun collectSlowLineMarkers(
        elements: List<PsiElement>,
        result: MutableCollection<in LineMarkerInfo<*>>
    ) {
        // A single visibility check covers the whole batch. A failed check adds nothing to result.
        if (!isVisible(elements)) return
        filterElements(elements)
            .mapNotNull(::createLineMarker)
            .forEach(result::add)
    }

    abstract fun elementTypes(): Iterable<Class<out T>>
    abstract fun isAvailable(psiElement: T): Boolean

    protected open fun filterElements(elements: List<PsiElement>): Sequence<T> = elements.asSequence()
        .mapNotNull(::prepareElementForLineMarker)
        .filter { element -> elementTypes().any { it.isAssignableFrom(element.javaClass) } }
        .mapNotNull { it as T }
        .filter(::isAvailable)

    protected open fun isVisible(elements: List<PsiElement>): Boolean {
        if (elements.isEmpty()) return false
        // Only this first element is inspected. The rest of the batch is assumed to share its
        // module, project and file.
        val psiElement = elements[0]
        val module = psiElement.module()
        val project = psiElement.project
        // An element without a containing file hides the whole batch.
        val psiFile = psiElement.containingFile ?: return false
        return isVisibleForModule(project, module) &&
                isVisibleForProject(project) &&
                isVisibleForPsiFile(psiFile)
    }

    private fun isVisibleForProject(project: Project): Boolean =
        !ComponentVisibilityFilter.isNotAcceptable(project)

    protected open fun isVisibleForModule(project: Project, module: Module?): Boolean = true

    protected open fun isVisibleForPsiFile(psiFile: PsiFile): Boolean =
        psiFile.isNavigationElementWritable() && !psiFile.isCompiled() && !psiFile.isInGeneratedSources

    protected open fun prepareElementForLineMarker(psiElement: PsiElement): PsiElement? =
        getUParentForIdentifier(psiElement)
            ?.javaPsi

    protected open fun getActions(psiElement: T): List<AnAction> = DesignerActionManager.getAllActions(psiElement)

    protected fun getIdentifier(psiElement: PsiElement): PsiElement =
        (psiElement as? PsiNameIdentifierOwner)?.nameIdentifier ?: PsiTreeUtil.getDeepestFirst(psiElement)

    protected open fun createLineMarker(psiElement: T): LineMarkerInfo<*>? {
        val actions = getActions(psiElement)
        // An element with no actions gets no marker.
        if (actions.isEmpty()) return null
        val actionGroup = DefaultActionGroup(actions)
        val identifier = getIdentifier(psiElement)
        identifier.textRange ?: return null
        // Uses the descriptor's own icon when set and falls back to the plugin icon.
        val icon = icon ?: CommonIcons.PluginIcon
        // The tooltip is the descriptor's name.
        return ActionsLineMarkerInfo(identifier, icon, { name }, actionGroup)
    }
}
