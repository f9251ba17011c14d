/*
 * Configures the shared class-creation dialog for one kind of class, with Configuration as the
 * default. It sets a 500-pixel initial width, an already-exists error naming typeClass and an
 * optional package history key.
 */
package com.telsaria.ampsbb.ui.create.clazz

import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import java.awt.Dimension

class CreateClassDialog(
    project: Project,
    psiDirectory: PsiDirectory,
    defaultClassName: String = "Configuration",
    title: String = "New Configuration",
    fieldCaption: String = SpringBundle.title("configuration.class"),
    private val typeClass: String = "Configuration",
    private val recentKey: String? = null,
    sourceRoots: List<VirtualFile>? = null
) : AbstractCreateClassDialog(project, psiDirectory, title, defaultClassName, fieldCaption, sourceRoots) {

    public override fun getInitialSize(): Dimension = Dimension(500, -1)

    /**
     * typeClass fills the message's argument, such as "Configuration" by default.
     */
    override fun getClassNameErrorMessage(): String =
        SpringBundle.message("configuration.already.exists.error", typeClass)

    /**
     * A null recentKey falls back to the base dialog's key.
     */
    override fun getPackageRecentKey(): String = this.recentKey ?: super.getPackageRecentKey()

}
