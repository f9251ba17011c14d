/*
 * Builds a Smart Delegate context from the selected class, and the selected method if there is
 * one, then shows the delegate dialog and generates MockMvc test code from what the user picks. A
 * test class becomes the delegation target. A controller becomes the source. A WebMvc test with
 * exactly one controller gets both. Optional data on the event can add an extra model to both
 * sides, and can stop the caret position from being used as the insertion anchor. Generation and
 * navigation happen inside createElements itself, which hands nothing back to the base action.
 */
package com.telsaria.ampsbb.test.intention

import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampjpb.ui.toolwindow.PluginToolWindowManager
import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampsbb.SpringBuddyRegistryKeys
import com.telsaria.ampsbb.action.SbbElementCreationAction
import com.telsaria.ampsbb.delegate.DelegateElementModel
import com.telsaria.ampsbb.delegate.DelegationContext
import com.telsaria.ampsbb.delegate.SmartDelegateDialog
import com.telsaria.ampsbb.delegate.SmartDelegateGenerator
import com.telsaria.ampsbb.delegate.model.psi.PsiClassMethodGroup
import com.telsaria.ampsbb.delegate.model.psi.PsiElementPreview
import com.telsaria.ampsbb.service.EndpointsService
import com.telsaria.ampsbb.test.delegate.mockmvc.WebTestControllerDelegateClass
import com.telsaria.ampsbb.test.delegate.mockmvc.WebTestDelegateClass
import com.telsaria.ampsbb.test.delegate.mockmvc.WebTestDelegateMethod
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.test.service.SpringTestContextManager
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.createSmartPointer
import com.intellij.util.PsiNavigateUtil
import org.jetbrains.uast.UClass
import org.jetbrains.uast.toUElement

open class CreateMockMvcAction(text: String = TestGenerationBundle.message("spring.test.context.model.generation.web.action.caption")) : SbbElementCreationAction(text, SpringIcons.Tests.mvcTestIcon) {

    companion object {
        /**
         * Any object found under this key is added to the model lists of both the source and the
         * target, on each side that exists.
         */
        val WEB_TEST_DELEGATE_MODEL_KEY = DataKey.create<Any>("WEB_TEST_DELEGATE_MODEL_KEY")
        /**
         * Only an explicit false turns anchoring off; if the key is missing, the caret position is
         * used.
         */
        val INSERT_TO_CARET_POSITION = DataKey.create<Boolean>("INSERT_TO_CARET_POSITION")
    }

    override fun customUpdate(e: AnActionEvent, project: Project) {
        val toolWindow = PluginToolWindowManager.getToolWindow(project)
        // The tool window must both have designer content and be available. If either check fails,
        // the base class's update logic decides instead.
        if (toolWindow?.hasDesignerContent == true && toolWindow.toolWindow.isAvailable) {
            // while the designer tool window is available, show the action only for a selected class
            e.presentation.isEnabledAndVisible = ActionUtils.getSelectedPsiClass(e) != null

        } else super.customUpdate(e, project)
    }

    /**
     * Hidden whenever the base check rejects the project or the unit-test generation registry flag
     * is off.
     */
    override fun isIncorrectProject(project: Project, e: AnActionEvent) = super.isIncorrectProject(project, e) || !SpringBuddyRegistryKeys.isEnabledUnitTestGeneration

    /*
        Creates MockMvc test code by way of the Smart Delegate.
     */
    override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement>? {
        // A missing class or module ends the action before any dialog appears.
        val (selectedClass, selectedMethod) = ActionUtils.getSelectedClassAndMethod(event) ?: return null
        val module = ActionUtils.getModule(event) ?: return null

        val delegateContext = createDelegateContext(module, selectedClass, selectedMethod) ?: return null

        if (INSERT_TO_CARET_POSITION.getData(event.dataContext) != false) {
            getElementAtCaret(event, selectedClass.containingFile)?.apply {
                // The caret is used as the anchor only when it sits on whitespace between class
                // members, such as a blank line between two methods; any other spot leaves the
                // anchor unset.
                if (isWhitespaceInsideClass(this)) {
                    delegateContext.anchor = this.createSmartPointer()
                }
            }
        }

        WEB_TEST_DELEGATE_MODEL_KEY.getData(event.dataContext)?.let {
            delegateContext.target?.models?.add(it)
            delegateContext.source?.models?.add(it)
        }

        val dialog = SmartDelegateDialog(delegateContext, dialogTitle = TestGenerationBundle.message("spring.test.context.model.generation.web.dialog.caption"))

        // Cancelling the dialog generates nothing. The result of generation is filtered to
        // previews that have an element, and only the last of those is opened in the editor.
        if (dialog.showAndGet()) {
            WriteCommandAction.runWriteCommandAction(project) {
                val lastTarget =
                        SmartDelegateGenerator.getInstance(project).delegate(dialog.context, dialog.selectedMethods(), preview = false)
                                .filterIsInstance<PsiElementPreview>()
                                .mapNotNull { it.psiElement }
                                .lastOrNull()

                if (lastTarget != null) {
                    PsiNavigateUtil.navigate(lastTarget)
                }
            }
        }
        // Null is returned on every path, including after successful generation.
        return null
    }

    private fun prepareDelegateContext(module: Module, controllers: List<PsiClass>, testClass: PsiClass?): DelegationContext? {
        // The first controller is the main class. The whole list, that first controller included,
        // is also passed to the source model. An empty list yields null.
        val pc = controllers.firstOrNull() ?: return null
        val sourceElement = DelegateElementModel(WebTestControllerDelegateClass(pc, controllers))
        // Without a test class, the context has a source but no target.
        val targetElement = if (testClass != null) {
            DelegateElementModel(WebTestDelegateClass(ExistingClassInfo(testClass)))
        } else {
            null
        }
        return DelegationContext(module, sourceElement, targetElement)
    }

    private fun createDelegateContext(
            module: Module,
            selectedClass: PsiClass,
            selectedMethod: PsiMethod?
    ): DelegationContext? {
        // The checks are tried in order, so a class that is both a Spring Boot test and a WebMvc
        // test takes the first branch. A class that matches none of the checks yields null.
        return if (selectedClass.isSpringBootTest || selectedClass.isDataJpaTest) {
            createDelegateContextForTestClass(module, selectedClass)
        } else if (selectedClass.isWebMvcTest) {
            createDelegateContextForWebMvcTest(module, selectedClass)
        } else if (selectedClass.isController) {
            createDelegateContextForController(module, selectedClass, selectedMethod)

        } else null
    }

    private fun createDelegateContextForWebMvcTest(
            module: Module,
            selectedClass: PsiClass
    ): DelegationContext? {
        val project = module.project
        val controllerClasses = SpringTestContextManager.getInstance(project).getControllerClasses(selectedClass)
        // Exactly one controller gives a context with both a source and a target. Zero controllers
        // or several controllers, say two, fall back to a target-only context.
        return if (controllerClasses.size == 1) {
            prepareDelegateContext(module, controllerClasses.take(1), selectedClass)
        } else {
            createDelegateContextForTestClass(module, selectedClass)
        }
    }

    /**
     * There is no source here, so the context holds only the test class as its target.
     */
    private fun createDelegateContextForTestClass(module: Module, testClass: PsiClass): DelegationContext {
        val targetElement = DelegateElementModel(WebTestDelegateClass(ExistingClassInfo(testClass)))
        return DelegationContext(module, null, targetElement)
    }

    private fun createDelegateContextForController(module: Module,
                                                   controllerClass: PsiClass,
                                                   selectedMethod: PsiMethod?): DelegationContext? {

        // The list holds exactly one class, so the context is always built and this early return
        // is never reached.
        val delegateContext = prepareDelegateContext(module, listOf(controllerClass), null) ?: return null

        val project = module.project
        // Only the first endpoint of the selected method is preselected. If there is no selected
        // method, or it has no endpoint, the list is empty.
        delegateContext.preSelectedMethods = selectedMethod?.let {
            EndpointsService.getInstance(project).endpointInfos(it).firstOrNull()?.let {
                listOf(
                        WebTestDelegateMethod(PsiClassMethodGroup(controllerClass), controllerClass, selectedMethod, it)
                )
            } ?: emptyList()
        } ?: emptyList()

        return delegateContext
    }

}

/**
 * The element at the caret of the event's editor or, with none, of the first text editor open on the
 * file; null when neither is there.
 */
private fun getElementAtCaret(event: AnActionEvent, file: PsiFile): PsiElement? {
    // Only the first editor open on the file is tried. If that one is not a text editor, the
    // result is null.
    val editor = CommonDataKeys.EDITOR.getData(event.dataContext)
            ?: (FileEditorManager.getInstance(file.project).getEditors(file.virtualFile).firstOrNull() as? TextEditor)?.editor
            ?: return null
    return EditorUtils.getElementAtCaret(editor)
}

/**
 * True for whitespace between the members of a class: in Java it lies in the class itself, in
 * Kotlin in the class body.
 */
private fun isWhitespaceInsideClass(element: PsiElement?): Boolean {
    if (element !is PsiWhiteSpace) return false
    // Whitespace with no parent counts as outside any class.
    val parent = element.parent ?: return false
    return parent is PsiClass || parent.parent.toUElement() is UClass
}

