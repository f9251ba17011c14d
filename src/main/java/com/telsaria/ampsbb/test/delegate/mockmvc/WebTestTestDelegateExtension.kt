/*
 * Lets a Spring web test class act as a delegation target for controller methods; it is never
 * accepted as a source. Candidate targets are existing test classes found by annotation, and a
 * creator entry can make a new test class through a dialog. Each picked method becomes a
 * WebTestDelegationMethodModel whose security flag follows the module's resolved dependencies.
 * When delegation runs, the first WebTestDelegateModel on the target decides between a
 * TestRestTemplate step list and a MockMvc step list. Both lists create the class first, then wire
 * and configure the client, then add steps for each selected method.
 */
package com.telsaria.ampsbb.test.delegate.mockmvc

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampjpb.util.toPsiDir
import com.telsaria.ampsbb.delegate.DelegateDialogState
import com.telsaria.ampsbb.delegate.DelegateMethodComponent
import com.telsaria.ampsbb.delegate.DelegationContext
import com.telsaria.ampsbb.delegate.ElementGroup
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.PsiClassSmartDelegationExtension
import com.telsaria.ampsbb.delegate.SmartDelegationExtension
import com.telsaria.ampsbb.delegate.model.DelegateElement
import com.telsaria.ampsbb.delegate.model.DelegateMethod
import com.telsaria.ampsbb.delegate.model.DelegateMethodStepModel
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.telsaria.ampsbb.delegate.model.psi.OriginalPsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiClassDelegateMethod
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegateClass
import com.telsaria.ampsbb.delegate.model.psi.asPsiDelegate
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegationTypeModel
import com.telsaria.ampsbb.delegate.ui.DelegateClassSettingsComponent
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.service.annotation.getAnnotationElement
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.test.TestCandidateDependencies
import com.telsaria.ampsbb.test.delegate.mockmvc.steps.AddMvcStaticImportsStep
import com.telsaria.ampsbb.test.delegate.mockmvc.steps.AddSpringTestDependencyStep
import com.telsaria.ampsbb.test.delegate.mockmvc.steps.AutowireTestBeanStep
import com.telsaria.ampsbb.test.delegate.mockmvc.steps.CheckSpringTestDependencyStep
import com.telsaria.ampsbb.test.delegate.mockmvc.steps.ConfigureSecuredMockMvcStep
import com.telsaria.ampsbb.test.delegate.mockmvc.steps.ConfigureUnsecuredMockMvcStep
import com.telsaria.ampsbb.test.delegate.mockmvc.steps.MockMvcTestMethodStep
import com.telsaria.ampsbb.test.delegate.mockmvc.steps.RestTemplateStep
import com.telsaria.ampsbb.test.delegate.mockmvc.steps.RestTemplateTestMethodStep
import com.telsaria.ampsbb.test.delegate.mockmvc.steps.TestClassCreatorStep
import com.telsaria.ampsbb.test.gui.mockmvc.MockMvcDialog
import com.telsaria.ampsbb.test.model.WebTestType
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.test.service.SpringTestContextManager
import com.telsaria.ampsbb.test.service.TestClassSearch
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.project.ProjectUtil
import com.intellij.psi.PsiClass
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes

class WebTestTestDelegateExtension : PsiClassSmartDelegationExtension() {
    companion object {
        /**
         * The same instance backs the group property below, so code holding GROUP compares equal
         * to this extension's group.
         */
        val GROUP = ElementGroup(TestGenerationBundle.message("spring.mock.mvc.tests"), 400)
    }

    override val group: ElementGroup = GROUP
    override val delegateClass: Class<WebTestDelegateClass> = WebTestDelegateClass::class.java

    /**
     * Only target-side PsiClasses that the test context manager reports as test classes get
     * wrapped; any other element, including every source-side one, yields null.
     */
    override fun delegateElement(element: Any, isTarget: Boolean): DelegateElement? {
        return when {
            element is PsiClass && isTarget && SpringTestContextManager.getInstance(element.project).isTestClass(element) ->
                WebTestDelegateClass(ExistingClassInfo(element))
            else -> null
        }
    }

    /**
     * Returns an empty list when the source has no PsiClass or is not a controller. This means
     * test targets are offered only for controller sources.
     */
    override fun loadCandidates(context: DelegationContext, searchInLibraries: Boolean, isTarget: Boolean): List<DelegateElement> {
        val sourceClass = context.source?.element?.asPsiDelegate()?.psiClass ?: return emptyList()

        if (!BeanSearch.isController(sourceClass)) {
            return emptyList()
        }

        val manager = SpringTestContextManager.getInstance(context.project)

        val hModule = HModule.of(context.module)
        // Falls back to the root module when no separate test module exists; the search scope
        // includes test sources.
        val module = hModule.testModule ?: hModule.rootModule

        // WebMvcTest is queried under two package names, so test classes using either package
        // layout are found.
        return TestClassSearch
                .getInstance(context.module.project)
                .queryTestClasses(module.getModuleScope(true),
                        "org.springframework.boot.test.context.SpringBootTest",
                        "org.springframework.boot.test.autoconfigure.web.servlet.WebMvcTest",
                        "org.springframework.boot.webmvc.test.autoconfigure.WebMvcTest")
                // full-context tests always fit; slice tests only when they cover the source controller
                .filter { getAnnotationElement(it, "org.springframework.boot.test.context.SpringBootTest") != null ||
                        manager.getControllerClasses(it).contains(sourceClass) }
                .filter { it.canBeTargetClass() }
                .map { WebTestDelegateClass(ExistingClassInfo(it)) }
                .toList()
    }

    /**
     * Both casts assume the method is a WebTestDelegateMethod; any other type throws
     * ClassCastException.
     */
    override fun createDelegationMethodModel(context: DelegationContext, method: DelegateMethod): DelegationMethodModel {
        val psiDelegateMethod = method as PsiClassDelegateMethod
        return WebTestDelegationMethodModel(method as WebTestDelegateMethod, PsiDelegationTypeModel(OriginalPsiTypeWrapper(psiDelegateMethod.returnPsiType)))
                .also {
                    // Stays false when the module has no build-system model or the security test
                    // dependency is not resolved.
                    it.applySecurity = BuildSystemModuleProvider.getBuildSystemModule(context.module)?.hasResolvedDependency(TestCandidateDependencies.springTestSecurity) ?: false
                }
    }

    /**
     * Rejecting every class keeps this extension target-only, matching the isTarget check in
     * delegateElement.
     */
    override fun isAcceptedAsSource(targetClass: Class<out DelegateElement>): Boolean {
        return false
    }

    override fun elementCreator(context: DelegationContext, isTarget: Boolean): List<SmartDelegationExtension.DelegateElementCreator> {
        // The creator appears only on the target side, only when the test module can see MockMvc
        // test libraries, and only when the source is a WebTestControllerDelegateClass.
        return if (isTarget && hasTestDependency(context) && context.source?.element is WebTestControllerDelegateClass) listOf(WebTestCreator(context)) else emptyList()
    }

    private fun hasTestDependency(context: DelegationContext) : Boolean {
        // A module without a separate test module returns false, which hides the creator.
        val testModule = HModule.of(context.module).testModule ?: return false
        return HProjectUtils.isWebMvcTestsAvailable(context.project, testModule.getModuleWithDependenciesAndLibrariesScope(true))
    }

    override fun methodPanel(state: DelegateDialogState): DelegateMethodComponent {
        return WebTestDelegateMethodComponent(state)
    }

    override fun settingsPanel(state: DelegateDialogState, isTarget: Boolean): DelegateClassSettingsComponent {
        return WebTestTargetSettingsComponent(state)
    }

    override fun delegationSteps(mutableContext: MutableDelegateContext): Collection<DelegateStep> {
        val context = mutableContext.context
        // A null target throws here. If no WebTestDelegateModel is attached, the test type is null
        // and the MockMvc branch is taken.
        val target = context.target!!
        val testGenerationModel = target.models.filterIsInstance<WebTestDelegateModel>().firstOrNull()
        return if (WebTestType.REST_TEMPLATE == testGenerationModel?.testModelType)
            restTemplateSteps(mutableContext)
        else
            mockMvcSteps(mutableContext) }

    /**
     * Each per-method step receives the same autowired bean model, anchored at the context anchor.
     */
    private fun restTemplateSteps(mutableContext: MutableDelegateContext): List<DelegateStep> {
        val steps = mutableListOf<DelegateStep?>()
        val context = mutableContext.context
        val target = context.target ?: return emptyList()
        val targetClass = (target.element as WebTestDelegateClass).psiClass
        // If TestRestTemplate cannot be resolved in the project, no steps are produced at all, so
        // nothing is generated.
        val restTemplateString = findLibraryClass(context.project, "org.springframework.boot.test.web.client.TestRestTemplate") ?: return emptyList()
        steps.add(TestClassCreatorStep(mutableContext))
        val restTemplateModel = createAutowireBeanModel(restTemplateString, targetClass)
        steps.add(AutowireTestBeanStep(mutableContext, restTemplateModel))
        steps.add(RestTemplateStep(mutableContext))
        mutableContext.selectedMethods.filterIsInstance(WebTestDelegationMethodModel::class.java).forEach { method ->
            steps.add(RestTemplateTestMethodStep(mutableContext, context, method, DelegateMethodStepModel(restTemplateModel, anchor = context.anchor)))
       }

        // The list is declared nullable, but requireNoNulls throws IllegalArgumentException if any
        // null ever got in and returns a non-null view.
        return steps.requireNoNulls()
    }

    private fun mockMvcSteps(mutableContext: MutableDelegateContext): List<DelegateStep> {
        val steps = mutableListOf<DelegateStep?>()
        val context = mutableContext.context
        val target = context.target ?: return emptyList()
        val targetClass = (target.element as WebTestDelegateClass).psiClass
        // Without the MockMvc class on the project classpath, generation is abandoned with an
        // empty list.
        val mockMvcLibraryClass = findLibraryClass(context.project, "org.springframework.test.web.servlet.MockMvc") ?: return emptyList()
        steps.add(TestClassCreatorStep(mutableContext))
        // This re-reads the same target already checked above. Here the model supplies
        // applySecurity rather than the test type.
        val target2 = context.target!!
        val testGenerationModel = target2.models.filterIsInstance<WebTestDelegateModel>().firstOrNull()
        val mockMvcModel = createAutowireBeanModel(mockMvcLibraryClass, targetClass)
        // The secured configuration step takes the bean model itself instead of a separate
        // autowire step. For example, with security on and two selected methods the list holds
        // eight steps: creator, secured config, imports, then check and method twice, then add
        // dependency. With security off and one method it holds seven: creator, autowire,
        // unsecured config, imports, check, method, add dependency.
        if (testGenerationModel?.applySecurity == true) {
            steps.add(ConfigureSecuredMockMvcStep(mutableContext, mockMvcModel))
        } else {
            steps.add(AutowireTestBeanStep(mutableContext, mockMvcModel))
            steps.add(ConfigureUnsecuredMockMvcStep(mutableContext))
        }
        steps.add(AddMvcStaticImportsStep(mutableContext))
        // Every selected method gets a dependency check paired with its own test-method step, in
        // selection order.
        mutableContext.selectedMethods.filterIsInstance(WebTestDelegationMethodModel::class.java).forEach { method ->
            steps.add(CheckSpringTestDependencyStep(mutableContext, method))
            steps.add(MockMvcTestMethodStep(mutableContext, context, method, DelegateMethodStepModel(mockMvcModel, anchor = context.anchor)))
        }
        // The dependency step runs once, after all method steps.
        steps.add(AddSpringTestDependencyStep(mutableContext))

        return steps.requireNoNulls()
    }

    /**
     * An inner class so it can be created from elementCreator; it keeps the delegation context
     * given at construction.
     */
    private inner class WebTestCreator(val context: DelegationContext) : SmartDelegationExtension.DelegateElementCreator {
        override val name = SpringBundle.message("create.web.test")

        /**
         * Shows the localized label with the MVC bean icon.
         */
        override fun render(textRenderer: SimpleColoredComponent, baseTextAttributes: SimpleTextAttributes) {
            textRenderer.append(name, baseTextAttributes)
            textRenderer.setIcon(SpringIcons.BeanClasses.mvcIcon)
        }

        override fun createElement(createdElement: (DelegateElement) -> Unit) {
            val source = context.source?.element
            val project = context.project
            // A new test defaults to the source class's directory. Otherwise it uses the module's
            // guessed directory, and both !! calls throw if that cannot be found or converted.
            val directory = if (source is PsiDelegateClass)
                source.psiClass.containingFile.containingDirectory
            else
                ProjectUtil.guessModuleDir(context.module)!!.toPsiDir(project)!!

            // The dialog gets the source controller as a one-element list, or an empty list when
            // the source has no PsiClass.
            val mvcDialog = MockMvcDialog(project, context.source?.element?.asPsiDelegate()?.psiClass?.let(::listOf)?: emptyList(), directory!!)
            // The callback runs only when the dialog is confirmed; cancelling creates nothing.
            if (mvcDialog.showAndGet()) {
                createdElement(WebTestDelegateClass(mvcDialog.resultTest()))
            }
        }
    }
}
