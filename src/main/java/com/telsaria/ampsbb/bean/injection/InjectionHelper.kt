/*
 * Opens the repository creation dialog for an entity class and returns the first class of the
 * first file the dialog produces. The dialog targets the entity's own directory and preselects the
 * entity in "Single" mode. Null is returned when the entity has no directory or domain type, when
 * the dialog yields no files, or when the first file holds no classes.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampjpb.action.creation.repository.RepositoryCreationDialog
import com.telsaria.ampjpb.pojo.PojoBeanFactory
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassOwner
import com.intellij.psi.PsiFile

class InjectionHelper {
  companion object {
    fun createRepositoryClass(entityClass: PsiClass) : PsiClass? {
      val targetDirectory = entityClass.containingFile?.containingDirectory ?: return null
      val domainType = PojoBeanUtils.getDomainType(entityClass) ?: return null
      val repositoryDialog = RepositoryCreationDialog(entityClass.project,
                                                      targetDirectory,
                                                      domainType).apply {
        selectEntities(listOf(PojoBeanFactory.getBean(entityClass)))
        mode = "Single"
        changeMode(mode)
      }
      @Suppress("UNCHECKED_CAST")
      val repositoryFiles = repositoryDialog.showAndGetResult() as List<PsiFile>?
      return ((repositoryFiles?.firstOrNull()) as? PsiClassOwner)?.classes?.firstOrNull()
    }
  }
}
