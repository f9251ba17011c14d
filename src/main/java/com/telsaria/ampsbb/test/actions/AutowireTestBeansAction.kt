package com.telsaria.ampsbb.test.actions

import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.action.SbbElementCreationAction
import com.telsaria.ampsbb.intention.autowire.SelectClassDescriptorTask
import com.telsaria.ampsbb.test.gui.autowirebeans.TestAutowireBeanWizard
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.test.service.SpringTestContextManager
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import javax.swing.Icon

/**
 * Test-class action that lets the user pick bean descriptors from the selected class's module and
 * autowire them into that class.
 */
class AutowireTestBeansAction @JvmOverloads constructor(
   text: String = TestGenerationBundle.message("spring.test.action.autowire"),
   icon: Icon = SpringIcons.Actions.autowireBean
) : SbbElementCreationAction(text, icon) {

   override fun skipLicenseCheck(): Boolean {
      return true
   }

   override fun customUpdate(e: AnActionEvent, project: Project) {
      val testContextManager = SpringTestContextManager.getInstance(project)
      val psiClass = ActionUtils.getSelectedPsiClass(e)
      // Shown only when the selected class is one the test context manager treats as a test class.
      e.presentation.isEnabledAndVisible = psiClass != null && testContextManager.isTestClass(psiClass)
   }

   override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement>? {
      val selectedClass = ActionUtils.getSelectedPsiClass(event) ?: return null
      val module = selectedClass.module ?: return null
      val descriptors = SelectClassDescriptorTask.getDescriptors(module, true)
      var dialog = TestAutowireBeanWizard(project, selectedClass)
      dialog.setItems(descriptors)
      if (dialog.showAndGet()) {
         val selectedBeans = dialog.selectedItems
         selectedBeans.forEach {
            // The flag is true for the final selected bean, so finishing work can run once after
            // the last one.
            it.actionPerformed(project, selectedClass.containingFile, it == selectedBeans.last())
         }
      }
      // Always returns null, because beans are added through actionPerformed rather than returned
      // as created elements.
      return null
   }

   override fun getActionUpdateThread(): ActionUpdateThread {
      // The update check runs on a background thread.
      return ActionUpdateThread.BGT
   }
}
