/*
 * Registers unit-test classes with a delegation framework, but only as targets, never as sources.
 * When the source element is a SimpleTestClassDelegateClass, it offers a dialog that creates a new
 * test class. It also lists the existing test classes that test frameworks recognise in the
 * module's test scope. A settings panel shows a mock table for the source PsiClass and passes the
 * table's current rows to the target context as ObjectWithMocks. The delegationSteps then run
 * three steps in order: create the test, add mocks, create methods.
 */
package com.telsaria.ampsbb.test.delegate.simple

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.util.toPsiDir
import com.telsaria.ampsbb.delegate.DelegateDialogState
import com.telsaria.ampsbb.delegate.DelegationContext
import com.telsaria.ampsbb.delegate.ElementGroup
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.PsiClassSmartDelegationExtension
import com.telsaria.ampsbb.delegate.SmartDelegationExtension
import com.telsaria.ampsbb.delegate.model.DelegateElement
import com.telsaria.ampsbb.delegate.model.DelegateMethod
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.telsaria.ampsbb.delegate.model.psi.OriginalPsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiClassDelegateMethod
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegateClass
import com.telsaria.ampsbb.delegate.model.psi.asPsiDelegate
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegationTypeModel
import com.telsaria.ampsbb.delegate.ui.DelegateClassSettingsComponent
import com.telsaria.ampsbb.test.delegate.simple.steps.SimpleTestAddMockDelegateStep
import com.telsaria.ampsbb.test.delegate.simple.steps.SimpleTestCreateDelegateStep
import com.telsaria.ampsbb.test.delegate.simple.steps.SimpleTestMethodsCreateDelegateStep
import com.telsaria.ampsbb.test.gui.simple.SimpleTestCreateDialog
import com.telsaria.ampsbb.test.mock.ObjectWithMocks
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.test.palette.ui.MockTable
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.codeInsight.TestFrameworks
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.ui.DialogPanel
import com.intellij.psi.PsiClass
import com.intellij.psi.search.searches.AllClassesSearch
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.panel

class SimpleTestTestDelegateExtension : PsiClassSmartDelegationExtension() {

    override fun delegateElement(element: Any, isTarget: Boolean): Nothing? {
        return null
    }

    /**
     * The method's return PsiType is wrapped as the type model. The cast fails with
     * ClassCastException for any DelegateMethod that is not a PsiClassDelegateMethod.
     */
    override fun createDelegationMethodModel(context: DelegationContext, method: DelegateMethod): DelegationMethodModel
            = SimpleTestDelegationMethodModel(method as PsiClassDelegateMethod, PsiDelegationTypeModel(OriginalPsiTypeWrapper(method.returnPsiType)))

    /**
     * Returns false for every element class, so these elements are never offered as a delegation
     * source.
     */
    override fun isAcceptedAsSource(targetClass: Class<out DelegateElement>): Boolean {
        return false
    }

    override fun elementCreator(context: DelegationContext, isTarget: Boolean): List<SmartDelegationExtension.DelegateElementCreator> {
        // A creator is offered only on the target side, and only when the source element is a
        // SimpleTestClassDelegateClass. Every other combination gets an empty list.
        return if (isTarget && context.source?.element is SimpleTestClassDelegateClass) {
            listOf(TestCreator(context))
        } else {
            emptyList()
        }
    }


    override val delegateClass: Class<SimpleTestDelegateClass> = SimpleTestDelegateClass::class.java
    override val group: ElementGroup = GROUP

    private inner class TestCreator(val context: DelegationContext) : SmartDelegationExtension.DelegateElementCreator {
        override val name: String = TestGenerationBundle.message("spring.unit.test.create")

        override fun createElement(createdElement: (DelegateElement) -> Unit) {
            val source = context.source?.element
            val project = context.project
            // The dialog starts in the directory of the source class's file when the source is a
            // PsiDelegateClass. Otherwise it uses the guessed module directory, and the !! throws
            // if none can be guessed or converted to a PSI directory.
            val directory = if (source is PsiDelegateClass) {
                source.psiClass.containingFile.containingDirectory
            } else {
                ProjectUtil.guessModuleDir(context.module)!!.toPsiDir(project)!!
            }
            // The dialog receives either the source's PsiClass or an empty list, never more than
            // one class.
            val controllerClasses = source?.asPsiDelegate()?.let { listOf(it.psiClass) } ?: emptyList()
            val mvcDialog = SimpleTestCreateDialog(project, controllerClasses, directory!!)
            // If the dialog is cancelled, the callback is never invoked and no element is created.
            if (mvcDialog.showAndGet()) {
                createdElement(SimpleTestDelegateClass(mvcDialog.result()))
            }
        }


        override fun render(textRenderer: SimpleColoredComponent, baseTextAttributes: SimpleTextAttributes) {
            textRenderer.append(name, baseTextAttributes)
            textRenderer.icon = SpringIcons.BeanClasses.mvcIcon
        }
    }

    override fun loadCandidates(context: DelegationContext, searchInLibraries: Boolean, isTarget: Boolean): List<DelegateElement> {
        // Fall back to the root module when there is no separate test module
        val module = HModule.of(context.module).run { testModule ?: rootModule }
        // searchInLibraries and isTarget are not used here. Every class in the chosen module's
        // tests-with-dependents scope that a registered test framework accepts becomes a
        // candidate.
        val testFrameworks = TestFrameworks.getInstance()
        return AllClassesSearch
                .search(module.moduleTestsWithDependentsScope, context.project)
                .filtering { testFrameworks.isTestClass(it) }
                .map { SimpleTestDelegateClass(ExistingClassInfo(it)) }
    }

    override fun settingsPanel(state: DelegateDialogState, isTarget: Boolean): DelegateClassSettingsComponent {
        return object : DelegateClassSettingsComponent {

            /**
             * One table per settings component, read by both the panel builder and updateModel, so
             * the models always get the rows the user is editing.
             */
            val table = MockTable(state.project)

            override fun createComponent(): DialogPanel {

                val panel = panel {
                    // Without a PsiDelegateClass source, the lambda returns early and the panel
                    // stays empty.
                    val psiClass = (state.context.source?.element as? PsiDelegateClass)?.psiClass ?: return@panel
                    // The table is filled from the class first. updateModel then runs once right
                    // away and again on every later model change, so the target sees the current
                    // rows even if the user edits nothing.
                    val mockTable = table.update(psiClass).apply {
                        updateModel(psiClass)
                        model.addTableModelListener {
                            updateModel(psiClass)
                        }
                    }
                    // The caption, table and separator are added only when the class produced at
                    // least one mock row.
                    if (table.model.data.isNotEmpty()) {
                        row {
                            text(TestGenerationBundle.title("spring.unit.tests.constrargs"))
                        }
                        row {
                            scrollCell(mockTable)
                                .align(Align.FILL)
                        }.resizableRow()


                        separator()
                    }

                }

                return panel
            }

            override fun dispose() {

            }


            private fun updateModel(psiClass: PsiClass) {
                // Each call adds a new ObjectWithMocks to the target's models. If the context has
                // no target, nothing happens.
                state.context.target?.models?.add(ObjectWithMocks(psiClass, table.model.data))
            }

        }
    }

    override fun methodPanel(state: DelegateDialogState): Nothing? {
        return null
    }

    /**
     * The order matters: the test class is created first, mocks are added to it next, and test
     * methods are generated last.
     */
    override fun delegationSteps(mutableContext: MutableDelegateContext): List<DelegateStep> = listOf(
            SimpleTestCreateDelegateStep(mutableContext),
            SimpleTestAddMockDelegateStep(mutableContext),
            SimpleTestMethodsCreateDelegateStep(mutableContext)
    )


    companion object {
        // Shared group instance returned by the group property, titled from the bundle key and
        // built with 400 as its second argument.
        val GROUP = ElementGroup(TestGenerationBundle.message("spring.unit.tests"), 400)
    }

}
