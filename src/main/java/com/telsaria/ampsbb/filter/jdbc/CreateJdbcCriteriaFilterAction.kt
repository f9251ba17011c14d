/*
 * Creates criteria filter classes through an IDE action. createElements works out which class the
 * user has selected, preselects it in JdbcCriteriaFilterCreateDialog when it is a POJO, and then
 * opens each element the dialog creates. The action is shown only for Spring Data Relational
 * projects, and it is also offered from a persistence units section node.
 */
package com.telsaria.ampsbb.filter.jdbc

import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampintellij.util.isJava
import com.telsaria.ampjpb.action.JpbElementCreationAction
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.PersistenceUnitsSection
import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.toLightElement
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMember

class CreateJdbcCriteriaFilterAction
  : JpbElementCreationAction(SpringBundle.message("jdbc.criteria.filter"), AllIcons.General.Filter) {

  override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement> {
    // Non-Java elements are converted with toLightElement so that the PsiClass and PsiMember
    // checks below can match them.
    val selectedElement = event.getData(CommonDataKeys.PSI_ELEMENT)
        ?.let { if (it.isJava) it else it.toLightElement() }
    // A selected member resolves to its containing class; otherwise the selected class or the
    // current file's POJO bean class is used, and the result may stay null.
    var selectedClass = when (selectedElement) {
      is PsiClass -> selectedElement
      is PsiMember -> selectedElement.containingClass
      else -> ActionUtils.getSelectedPsiClass(event) ?: ActionUtils.getPsiFile(event)?.let(PojoBeanUtils::getPojoBeanClass)
    }

    val dialog = JdbcCriteriaFilterCreateDialog(project, directory)

    // A null or non-POJO class leaves the dialog with no preselection.
    if (selectedClass?.let(PojoBeanUtils::isPojo) == true) {
      dialog.selectPojoClass(selectedClass)
    }

    // A cancelled dialog returns null and yields an empty array.
    return dialog.showAndGetResult()?.onEach { it.navigate(false) }?.toTypedArray<PsiElement>() ?: PsiElement.EMPTY_ARRAY
  }

  override fun isNonIdeaViewVisibleAction(event: AnActionEvent): Boolean {
    if (super.isNonIdeaViewVisibleAction(event))
      return true
    val parent = event.getData(StructureKeys.STRUCTURE_NODE)
    return parent is PersistenceUnitsSection
  }

  override fun isVisibleByProjectDependency(project: Project, module: Module?): Boolean {
    return HProjectUtils.isSpringDataRelationalProject(project, module)
  }

  companion object {
    const val ID = "com.telsaria.ampsbb.CreateJdbcCriteriaFilter"
  }

}
