package com.telsaria.ampsbb.inspector.impl.bean

import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.SpringInspectorModelProvider
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.DumbService
import com.intellij.psi.PsiFile

class SpringComponentInspectorModelProvider : SpringInspectorModelProvider {

    override fun buildModel(psiFile: PsiFile, editor: Editor): SpringInspectorModel? {
        // Null when the caret is not inside a class.
        val psiClass = EditorUtils.getFocusedPsiClass(psiFile, editor) ?: return null
        val project = psiClass.project
        // Bean search needs indexes, so in dumb mode or on a disposed project no model is built
        // and null is returned.
        return if (!project.isDisposed && !DumbService.isDumb(project) && BeanSearch.isBean(psiClass))
            SpringComponentInspectorModel(psiClass)
        else null
    }

}
