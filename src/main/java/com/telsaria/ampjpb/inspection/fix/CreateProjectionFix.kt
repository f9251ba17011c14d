/*
 * Intention that creates a Spring Data projection for a reference inside a repository file. It is
 * offered only in JPA and Spring Data projects that the component visibility filter does not
 * reject. When invoked, it opens the projection dialog with the repository's domain entity
 * preselected and the reference text as the class name. It then navigates to each created
 * projection and rebinds the reference to the last one.
 */
package com.telsaria.ampjpb.inspection.fix

import com.telsaria.ampintellij.CommonIcons
import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.action.creation.projection.ProjectionCreateDialog
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.core.AmplicodeBaseIntentionAction
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.PojoBean
import com.telsaria.ampjpb.pojo.PojoBeanFactory
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.module
import com.intellij.codeInsight.FileModificationService
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiReference
import javax.swing.Icon

internal open class CreateProjectionFix(val ref: PsiReference) : AmplicodeBaseIntentionAction(),
    Iconable {

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        // All four conditions must hold. A null file fails first, so the module lookup never sees
        // null.
        return file != null &&
                HProjectUtils.isJpaProject(project, file.module()) &&
                HProjectUtils.isSpringDataProject(project) &&
                !ComponentVisibilityFilter.isNotAcceptable(project) &&
                RepositorySearch.isRepository(file)
    }

    override fun startInWriteAction(): Boolean {
        return false
    }

    override fun getFamilyName(): String {
        return text
    }

    override fun doInvoke(project: Project, editor: Editor?, file: PsiFile?) {
        file ?: return
        val finalRef = ref.element
        // The fix stops before any dialog appears if the reference cannot be prepared for writing.
        if (!FileModificationService.getInstance().preparePsiElementForWrite(finalRef)) return

        // The non-null assertion throws if the file has no containing directory.
        val dir = file.containingDirectory!!
        val dlg = ProjectionCreateDialog(project, dir)
        val refClass = findDomainEntity(file)
        refClass?.let {
            dlg.selectPojoBean(it)
        }
        finalRef.text?.let { dlg.setClassName(it) }
        val projections = dlg.showAndGetResult()
        projections?.also { projections.forEach { it.navigate(false) } }
        // Binding edits PSI, so it runs in a write action. When there are several results the last
        // one is the target, and a null or empty result leaves the reference unchanged.
        if (!projections.isNullOrEmpty()) {
            runWriteAction { ref.bindToElement(projections.last()) }
        }
    }

    private fun findDomainEntity(file: PsiFile): PojoBean? {
        // Either lookup can fail. No repository class or no domain class name returns null, and
        // the dialog then opens with no entity preselected.
        val repositoryClass = RepositorySearch.getRepositoryClass(file) ?: return null
        val domainClassName = RepositorySearch.getInstance(file.project).getDomainClass(repositoryClass) ?: return null
        return PojoBeanFactory.getBean(domainClassName)
    }

    override fun getText(): String = EntityResourceBundle.message("fixes.create.jpa.projection")

    override fun getIcon(flags: Int): Icon = CommonIcons.PluginIcon
}
