/*
 * Deprecated REST controller dialog that adds a root mapping field below the base rows. The field
 * starts at "/" and offers completion over the given paths. Its text is passed to the template as
 * DOMAIN.
 */
package com.telsaria.ampsbb.action.bean.controller

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.gridLayout.UnscaledGapsY
import com.intellij.util.textCompletion.TextFieldWithCompletion
import com.intellij.util.ui.JBUI
import java.util.Properties

@Deprecated("See com.telsaria.ampsbb.controller.AbstractControllerAction")
class CreateSpringRestControllerDialog(
    project: Project, directory: PsiDirectory, pathsForCompletion: List<String>, isProjectTree: Boolean
) : CreateSpringControllerDialogBase(project, directory, isProjectTree) {

    private val completionProvider = RootMappingCompletionProvider(pathsForCompletion)
    private val rootMappingField = TextFieldWithCompletion(project, completionProvider, "/", true, true, true)
    override fun getTemplateName(): String = templateName

    private val templateName: String

    /**
     * init() builds the panel, and templateName is assigned only after it. This order holds
     * because getTemplateName is read on OK, not while the panel is built.
     */
    init {
        title = "REST Controller"
        init()
        templateName = "com.telsaria.ampsbb.RestController.java"
    }

    override fun tuneProperties(properties: Properties) {
        properties["DOMAIN"] = rootMappingField.text
    }

    override fun Panel.after() {
        row("Root mapping:") {
            cell(rootMappingField).align(AlignX.FILL)
        }.customize(UnscaledGapsY(JBUI.scale(12)))
    }
}
