package com.telsaria.ampsbb.mongo

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.JpbElementCreationAction
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.PersistenceUnitSection
import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.structure.domain.MongoDocumentSection
import com.telsaria.ampsbb.structure.domain.MongoPersistenceSection
import com.intellij.ide.util.treeView.NodeDescriptor
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.util.PsiNavigateUtil

class CreateMongoDocumentAction: JpbElementCreationAction(
        MainResourceBundle.message("mongodb.document"),
        JpaIcons.MongoDb.MongoDb
) {

    /**
     * This action is exempt from the license check.
     */
    override fun skipLicenseCheck() = true

    override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement> {
        val dialog = MongoDocumentCreationDialog(project, directory)

        // Cancelling the dialog creates nothing and returns an empty array.
        val model = dialog.showAndGetResult() ?: return PsiElement.EMPTY_ARRAY
        val language = dialog.generationLanguage

        // No creator for the chosen language yields an empty result instead of an exception.
        val documentCreator = MongoDocumentCreator.getInstance(project, language.language) ?:
            return PsiElement.EMPTY_ARRAY

        val selectedDirectory = dialog.selectedDirectory

        // The file is created in the directory picked in the dialog, not necessarily the one the
        // action was invoked on.
        val file = documentCreator.create(model, selectedDirectory, language) ?: return PsiElement.EMPTY_ARRAY

        // The new file is opened before returning it.
        PsiNavigateUtil.navigate(file)

        return arrayOf(file)
    }

    override fun customUpdate(e: AnActionEvent, project: Project) {
        val module = ActionUtils.getModule(e)
        // Hidden and disabled outside Spring Data MongoDB projects, before any parent update logic
        // runs.
        if (!HProjectUtils.isSpringDataMongoDbProject(project, module)) {
            e.presentation.setEnabledAndVisible(false)
            return
        }

        super.customUpdate(e, project)
    }

    override fun isVisibleByProjectDependency(project: Project, module: Module?) =
            HProjectUtils.isSpringDataMongoDbProject(project, module)

    /**
     * In the structure view, hidden on generic persistence unit nodes but shown on Mongo
     * persistence and document sections; other nodes defer to the parent.
     */
    override fun isNonIdeaViewVisibleAction(e: AnActionEvent) =
            when (e.getData(StructureKeys.STRUCTURE_NODE) as? NodeDescriptor<*>) {
                is PersistenceUnitSection ->
                    false
                is MongoPersistenceSection,
                is MongoDocumentSection ->
                    true
                else -> super.isNonIdeaViewVisibleAction(e)
            }

    companion object {
        const val ID = "com.telsaria.ampsbb.createMongoDbDocument"
    }
}
