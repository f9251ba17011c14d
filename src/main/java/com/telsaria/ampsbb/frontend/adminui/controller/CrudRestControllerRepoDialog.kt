/*
 * Repository creation dialog used within the CRUD controller flow. It collects settings and
 * returns no files, exposing the chosen repository through model instead. JPA specification
 * support is forced on and cannot be changed by the user.
 */
package com.telsaria.ampsbb.frontend.adminui.controller

import com.telsaria.ampintellij.util.PackageSuggestionUtils
import com.telsaria.ampjpb.action.creation.repository.RepositoryCreationDialog
import com.telsaria.ampjpb.action.creation.repository.RepositoryCreator
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile

internal class CrudRestControllerRepoDialog(
    packageDirectory: PsiDirectory
) : RepositoryCreationDialog(packageDirectory.project, packageDirectory, null, true) {

    /**
     * Rebuilt from the dialog's current state on each read.
     */
    val model: RepositoryCreator.Repository get() = createSingleRepoModel()

    init {
        jpaSpecificationField.apply {
            isSelected = true
            isEnabled = false
        }
    }

    override fun findPackageName() = PackageSuggestionUtils
        .suggestPackageName(directory,"repo", "repos", "repository", "repositories")

    /**
     * Only stores the dialog settings; the empty list means no files are produced by this step.
     */
    override fun createResult(): List<PsiFile> {
        saveSettings()

        return emptyList()
    }
}
