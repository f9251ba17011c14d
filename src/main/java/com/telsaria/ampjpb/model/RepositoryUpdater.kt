/*
 * Contract for a per-language service that edits repository source: method nullability, async and
 * modifying flags, entity graphs, the repository's parent and its specification support. Callers
 * get the implementation for a given language through the companion Provider.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampjpb.ui.toolwindow.palette.BasicRepositoryAttribute
import com.intellij.psi.PsiClass

interface RepositoryUpdater : HLanguageService {

    fun updateNullability(nullability: BasicRepositoryAttribute.Nullability?, repositoryMethodPsi: RepositoryMethodPsi)

    fun updateAsyncAnnotation(async: Boolean, repositoryMethodPsi: RepositoryMethodPsi)

    fun updateModifying(modifying: Boolean, repositoryMethodPsi: RepositoryMethodPsi)

    fun updateRepositoryParent(repositoryPsi: RepositoryPsi, parentFqn: String)

    /**
     * Takes a raw PsiClass rather than a RepositoryPsi, and the result is nullable.
     */
    fun updateSpecification(repoPsiClass: PsiClass, useSpecification: Boolean): PsiClass?

    fun updateEntityGraph(repositoryMethodPsi: RepositoryMethodPsi, graph: EntityGraph)

    companion object : HLanguageService.Provider<RepositoryUpdater>(RepositoryUpdater::class.java)

}
