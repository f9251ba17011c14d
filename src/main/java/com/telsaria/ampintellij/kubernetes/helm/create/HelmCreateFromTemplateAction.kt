/*
 * Menu action for one Helm template: it takes its label and icon from the template bean and, when
 * run, passes the project and a target directory to the template's creator.
 */
package com.telsaria.ampintellij.kubernetes.helm.create

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.guessProjectDir

class HelmCreateFromTemplateAction(private val template: HelmTemplateEPBean) : AnAction() {

    init {
        templatePresentation.text = template.displayName
        templatePresentation.icon = template.icon
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        // A selected file is replaced by its parent, so charts/app/values.yaml gives charts/app.
        // With no selection, the guessed project directory is used, which may be null.
        val selectedFile = (
                e.getData(CommonDataKeys.VIRTUAL_FILE)
                    ?.let {
                        if (it.isDirectory) {
                            it
                        } else {
                            it.parent
                        }
                    }
                    ?: project.guessProjectDir()
                )

        template.instance.create(project, template, selectedFile)
    }
}
