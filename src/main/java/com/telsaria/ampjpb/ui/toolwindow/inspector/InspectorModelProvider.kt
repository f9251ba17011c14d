/*
 * Project-level extension point whose implementations turn a file and its editor into an inspector
 * model, or null when they find none.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ProjectExtensionPointName
import com.intellij.psi.PsiFile
import kotlin.jvm.JvmField

interface InspectorModelProvider {

    companion object {
        @JvmField
        val EP_NAME = ProjectExtensionPointName<InspectorModelProvider>("com.telsaria.ampjpb.inspectorModelResolver")
    }

    fun resolveModel(psiFile: PsiFile, editor: Editor): InspectorModel?
}
