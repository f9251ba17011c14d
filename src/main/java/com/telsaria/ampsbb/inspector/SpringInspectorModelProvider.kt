/*
 * Adapts InspectorModelProvider to Spring models: resolveModel just delegates to buildModel, so
 * implementers only return a SpringInspectorModel, or null when they have none.
 */
package com.telsaria.ampsbb.inspector

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampjpb.ui.toolwindow.inspector.InspectorModelProvider
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

interface SpringInspectorModelProvider : InspectorModelProvider {

    override fun resolveModel(psiFile: PsiFile, editor: Editor): InspectorModel? =
            buildModel(psiFile, editor)

    fun buildModel(psiFile: PsiFile, editor: Editor): SpringInspectorModel?
}
