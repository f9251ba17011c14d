package com.telsaria.ampsbb.test.actions

import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampsbb.action.SbbElementCreationAction
import com.telsaria.ampsbb.delegate.DelegateElementModel
import com.telsaria.ampsbb.delegate.DelegationContext
import com.telsaria.ampsbb.delegate.SmartDelegateDialog
import com.telsaria.ampsbb.delegate.SmartDelegateGenerator
import com.telsaria.ampsbb.delegate.model.psi.PsiClassDelegateMethod
import com.telsaria.ampsbb.delegate.model.psi.PsiClassMethodGroup
import com.telsaria.ampsbb.delegate.model.psi.PsiElementPreview
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.test.delegate.simple.SimpleTestClassDelegateClass
import com.telsaria.ampsbb.test.delegate.simple.SimpleTestDelegateClass
import com.telsaria.ampsbb.test.help.isTest
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement

/**
 * Open so subclasses such as UnitTestAction can supply their own action title; the icon stays
 * fixed.
 */
open class CreateSimpleTestAction(name: String) : SbbElementCreationAction(name, SpringIcons.Tests.mvcTestIcon) {

    override fun customUpdate(e: AnActionEvent, project: Project) {
        val psiClass = ActionUtils.getSelectedPsiClass(e)

        // Shown only for a concrete bean class. Interfaces and controllers are excluded.
        e.presentation.isEnabledAndVisible = psiClass != null && !psiClass.isInterface && BeanSearch.isBean(psiClass)
                && !BeanSearch.isController(psiClass)
    }

    override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement>? {
        // Returns null without opening a dialog when there is no selected class or no module.
        val (selectedClass, selectedMethod) = ActionUtils.getSelectedClassAndMethod(event) ?: return null
        val module = ActionUtils.getModule(event) ?: return null
        val context = createDelegateContext(module, selectedClass)

        // If a method was selected, the dialog opens with it already chosen, inside a group for
        // its class.
        if (selectedMethod != null) {
            val group = PsiClassMethodGroup(selectedClass)
            val method = PsiClassDelegateMethod(group, selectedClass, selectedMethod)
            context.preSelectedMethods = listOf(method)
        }

        val dialog = SmartDelegateDialog(context, false, TestGenerationBundle.message("spring.test.simple.unit.dialog.title"), false, false)
        dialog.setSize(600, 600)

        // Only the last PSI element the generator produces is returned. The result is an empty
        // array if nothing is produced or the dialog is cancelled.
        return if (dialog.showAndGet()) {
            write(project) {
                SmartDelegateGenerator.getInstance(project)
                    .delegate(dialog.context, dialog.selectedMethods(), false)
                    .filterIsInstance<PsiElementPreview>()
                    .mapNotNull { it.psiElement }
                    .lastOrNull()?.let { arrayOf(it) } ?: arrayOf()
            }
        } else {
            arrayOf()
        }
    }

    private fun createDelegateContext(module: Module, selectedClass: PsiClass): DelegationContext {
        // A selected test class fills the second context slot as an existing class. Any other
        // class fills the first slot as the class under test.
        return if (selectedClass.isTest()) {
            val existingClassDescriptor = ExistingClassInfo(selectedClass)
            val descriptor = SimpleTestDelegateClass(existingClassDescriptor)
            val delegateModel = DelegateElementModel(descriptor)
            DelegationContext(module, null, delegateModel)
        } else {
            val delegateModel = DelegateElementModel(SimpleTestClassDelegateClass(selectedClass))
            DelegationContext(module, delegateModel, null)
        }
    }
}
