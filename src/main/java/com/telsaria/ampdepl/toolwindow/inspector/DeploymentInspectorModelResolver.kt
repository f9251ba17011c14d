package com.telsaria.ampdepl.toolwindow.inspector

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ProjectExtensionPointName
import com.intellij.psi.PsiFile

/**
 * Extension that decides whether the inspector applies to a file and builds its model;
 * implementations are queried in registration order.
 */
internal interface DeploymentInspectorModelResolver {

    /**
     * Also called from the UI-side availability checks, so it should stay cheap.
     */
    fun isInspectorAvailable(psiFile: PsiFile, editor: Editor): Boolean

    /**
     * @return key of the designer this resolver belongs to. {@code null} indicates that the resolver is always available.
     */
    fun getDesignerKey(): String? = null

    /**
     * May return null if this resolver cannot create model.
     * Performed in the background thread.
     */
    fun resolveModel(psiFile: PsiFile, editor: Editor): DeploymentInspectorModel?

    companion object {
        // Extensions are looked up per project on each query.
        @JvmField
        val EP_NAME: ProjectExtensionPointName<DeploymentInspectorModelResolver> =
                ProjectExtensionPointName("com.telsaria.ampdepl.inspectorModelResolver")
    }
}
