/*
 * Offers code completion items inside non-static method bodies that insert a Spring Data
 * repository bean into the enclosing component class, plus items that create a repository for
 * project entities that lack one. addCompletions runs a chain of early exits (registry flag,
 * visibility filter, IoC state, completion strategy, position patterns, target class check), then
 * builds a lazy sequence of candidates and drops those whose type is already available as a
 * variable. Other contributors run first, and then this provider adds bean and create-repository
 * items inside the block passed to the strategy's handle call. Candidate search work happens only
 * when a sequence is consumed, so checkCanceled calls sit between the stages. Subclasses change
 * behaviour through the open hooks for the target check, candidate search, insert handler, create
 * items and icon.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.config.IocStateComponent
import com.telsaria.ampjpb.config.IocStateComponentProvider
import com.telsaria.ampjpb.config.ProjectState
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.InjectionUtils
import com.telsaria.ampjpb.util.getContainingStaticClass
import com.telsaria.ampsbb.service.CustomRepositoryUtils
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.JavaClassNameCompletionContributor
import com.intellij.codeInsight.completion.JavaCompletionSorting
import com.intellij.codeInsight.completion.PrioritizedLookupElement
import com.intellij.codeInsight.completion.ml.MLRankingIgnorable
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.PsiJavaPatterns
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiCodeBlock
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiExpressionList
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiTypeElement
import com.intellij.psi.PsiVariable
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.PsiTypesUtil
import com.intellij.util.ProcessingContext
import com.siyeh.ig.psiutils.ClassUtils
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UReferenceExpression
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.toUElement
import java.util.Locale
import javax.swing.Icon
import kotlin.jvm.JvmStatic

open class InjectionCompletionProvider : CompletionProvider<CompletionParameters>() {
    override fun addCompletions(
        parameters: CompletionParameters,
        context: ProcessingContext,
        originalResult: CompletionResultSet
    ) {
        // With this registry key on, bean items appear only in extended completion; ordinary
        // completion exits here.
        if (Registry.`is`("amplicode.registry.key.code.completion.by.second.stroke")
            && !parameters.isExtendedCompletion
        ) return

        val project = parameters.editor.project ?: return

        if (ComponentVisibilityFilter.isNotAcceptable(project)) return
        val iocState = IocStateComponentProvider.getIocState(project)
        if (iocState.isSmartCompletionNotAvailable) return

        val completionStrategy = iocState.getCompletionStrategy(project)
        // When the strategy refuses this result set, restarting on any prefix change makes the
        // platform call the provider again as the user keeps typing.
        if (!completionStrategy.isCompletable(originalResult)) {
            originalResult.restartCompletionOnAnyPrefixChange()
            return
        }

        val position = parameters.position

        if (!canComplete(position)) return

        // The nearest enclosing reference expression is the text being completed.
        // filterNonInjectableBeans later uses it to find which variables are already visible.
        val uExpression = position.toUElement()?.getParentOfType<UReferenceExpression>(strict = true) ?: return

        // Bean items go into this Java-sorted wrapper, while items from other contributors are
        // passed straight to originalResult.
        val result = JavaCompletionSorting.addJavaSorting(parameters, originalResult)

        val originalPosition = parameters.originalPosition ?: return
        // Java code uses the Java utility to find the containing class; any other language uses
        // the extension function.
        val containingClass = if (originalPosition.language == JavaLanguage.INSTANCE) {
            ClassUtils.getContainingStaticClass(originalPosition)
        } else {
            originalPosition.getContainingStaticClass()
        }
        val injectionTargetClass = containingClass?.takeIf { checkTargetClass(it) } ?: return

        val injectionCandidates = when {
            // With the Spring plugin enabled, no candidates are searched here. The empty sequence
            // makes extractRepositoryCandidates run its own repository search for the create
            // items.
            HProjectUtils.isSpringPluginEnabled() -> sequenceOf()

            else -> {
                // The target class's resolve scope limits the search to classes visible from it.
                val scope = injectionTargetClass.resolveScope
                injectionCandidates(position, project, scope)
            }
        }

        ProgressManager.checkCanceled()
        // The filter is lazy, so nothing is evaluated until addCompletionsForBeans or
        // extractRepositoryCandidates consume the sequence.
        val injectableBeans = filterNonInjectableBeans(position, uExpression, injectionCandidates)
        ProgressManager.checkCanceled()

        val smartCompletionAvailability = iocState.smartCompletionAvailability

        // Other contributors' items are passed on before this provider adds its own.
        originalResult.runRemainingContributors(parameters, {
            originalResult.passResult(it)
        }, true)

        completionStrategy.handle(parameters, result) {
            ProgressManager.checkCanceled()
            addCompletionsForBeans(injectableBeans, project, injectionTargetClass, result)

            ProgressManager.checkCanceled()
            // Create-repository items are added only when availability is ENABLE_CREATION; any
            // other allowed state gives bean items only.
            if (smartCompletionAvailability == IocStateComponent.SmartCompletionAvailability.ENABLE_CREATION) {
                addCreateRepoElements(project, result, parameters, injectionCandidates, injectionTargetClass.createSmartPointer())
            }
        }
    }

    /**
     * By default a class is a target if it is a Spring component, a MapStruct mapper or a custom
     * repository implementation.
     */
    protected open fun checkTargetClass(it: PsiClass): Boolean {
        return InjectionUtils.isSpringComponent(it) || MapStructUtil.isMapStructMapper(it)
                || CustomRepositoryUtils.isCustomRepositoryImplementation(it)
    }

    private fun addCompletionsForBeans(
        beans: Sequence<BeanInjectionCandidate>,
        project: Project,
        injectionTargetClass: PsiClass,
        result: CompletionResultSet
    ) {
        // Items are added in batches, with a cancellation check before each one. For example, 250
        // beans give batches of 100, 100 and 50, so addAllElements is called three times. Each
        // bean gets its own smart pointer to the target class.
        beans.chunked(BEAN_COMPLETION_BATCH_SIZE).forEach {
            ProgressManager.checkCanceled()
            val lookupElements = it.mapNotNull { createLookupElement(project, injectionTargetClass.createSmartPointer(), it) }
            result.addAllElements(lookupElements)
        }
    }

    private fun filterNonInjectableBeans(
        position: PsiElement,
        uExpression: UReferenceExpression,
        injectionCandidates: Sequence<BeanInjectionCandidate>
    ): Sequence<BeanInjectionCandidate> {
        val psiReferenceExpression = uExpression.sourcePsi
        // With no source PSI, no helper, or no variable list, the set is empty and no bean is
        // removed for being already declared.
        val declaredFieldsType = when {
            psiReferenceExpression == null -> emptySet()
            else -> TemplateHelper.getInstance(psiReferenceExpression)?.let { helper ->
                helper.findAllAvailableVariables(psiReferenceExpression)
                    ?.map { it.type }
                    ?.toSet()
            }.orEmpty()
        }
        // A bean is kept only if its class type is not the type of a visible variable. Beans with
        // a null psiClass are always dropped.
        return injectionCandidates.filter { bean ->
            bean.psiClass?.let { !declaredFieldsType.contains(PsiTypesUtil.getClassType(it)) } ?: false
        }
    }

    private fun createLookupElement(
        project: Project,
        injectionTargetClassPointer: SmartPsiElementPointer<PsiClass>,
        beanToInject: BeanInjectionCandidate
    ): LookupElement? {
        // Beans without a name produce no item.
        val varName = beanToInject.name ?: return null

        val insertHandler = createInsertHandler(injectionTargetClassPointer, project, beanToInject)

        // The marker string is the lookup object, so isBeanInjectionLookupElement can recognise
        // these items. The bean name is the lookup string. Deprecated bean classes are shown
        // struck out.
        val item = LookupElementBuilder.create(BEAN_INJECTION_LOOKUP_OBJECT, varName)
                .withItemTextItalic(true)
                .withStrikeoutness(beanToInject.psiClass?.isDeprecated ?: false)
                .withInsertHandler(insertHandler)
                .withTailText(beanToInject.tailText)
                .withIcon(lookupElementIcon)
        return item.withLowPriority()
    }

    protected open fun createInsertHandler(
        injectionTargetClassPointer: SmartPsiElementPointer<PsiClass>,
        project: Project,
        beanToInject: BeanInjectionCandidate
    ): InjectionInsertHandler {
        return InjectionInsertHandler(injectionTargetClassPointer, beanToInject )
    }

    protected open fun addCreateRepoElements(
        project: Project,
        result: CompletionResultSet,
        parameters: CompletionParameters,
        injectionCandidates: Sequence<BeanInjectionCandidate>,
        injectionTargetClassPointer: SmartPsiElementPointer<PsiClass>
    ) {
        // Repository classes already known, from the candidates or from a fresh search.
        val repositoryBeanCandidates = extractRepositoryCandidates(injectionCandidates, injectionTargetClassPointer)
        val projectEntities = EntitySearch.getInstance(project).projectEntities
        val projectState = ProjectState()
        val repoPostfix = projectState.repositoryClassNamePostfix
        // Entity name plus postfix is compared with repository simple names. For example, entity
        // Owner with postfix Repository is kept only if no candidate class is named
        // OwnerRepository.
        val entitiesWithoutStandardRepo = projectEntities.filter {
            repositoryBeanCandidates.none { repositoryClass ->
                it.name + repoPostfix == repositoryClass.name
            }
        }

        entitiesWithoutStandardRepo.forEach {
            // Each remaining entity gets one low-priority create item that holds a pointer to the
            // target class.
            val repoLookupItem = CreateRepoLookupItem(it, injectionTargetClassPointer).withLowPriority()
            result.addElement(repoLookupItem)
        }
    }

    /**
     * If Spring plugin is present, candidates for autocompletion should consist of only Spring beans, so we must not
     * search injection candidates in a whole project classes.
     * But injection candidates might be required in order to search custom repositories, so it is necessary to search
     * for them in some other way.
     */
    protected fun extractRepositoryCandidates(
        injectionCandidates: Sequence<BeanInjectionCandidate>,
        injectionTargetClassPointer: SmartPsiElementPointer<PsiClass>
    ): Sequence<PsiClass> {
        // The fallback search runs only when the target class still exists, the Spring plugin is
        // enabled and the candidate sequence is empty. Calling any() evaluates the sequence until
        // it finds the first class.
        val repoClasses = injectionCandidates.mapNotNull { it.psiClass }
        val targetClass = injectionTargetClassPointer.element
        return if (targetClass != null && HProjectUtils.isSpringPluginEnabled() && !repoClasses.any()) {
            val project = targetClass.project
            val scope = targetClass.resolveScope
            repositoryCandidateClasses(project, scope)
        } else {
            repoClasses
        }
    }

    protected open fun injectionCandidates(
        position: PsiElement,
        project: Project,
        scope: GlobalSearchScope
    ): Sequence<BeanInjectionCandidate> {
        // By default every non-excluded repository class becomes a DefaultBeanInjectionCandidate.
        return repositoryCandidateClasses(project, scope)
            .map { DefaultBeanInjectionCandidate(it) }
    }

    /**
     * All available beans for injection (candidate repository classes: implementations of org.springframework.data.repository)
     */
    protected open fun repositoryCandidateClasses(project: Project, scope: GlobalSearchScope): Sequence<PsiClass> {
        // The repository query result is filtered lazily, so classes marked NoRepositoryBean never
        // reach the completion list.
        return RepositorySearch.getInstance(project).getSpringDataRepositoriesQuery(scope)
            .asSequence()
            .filter { !it.hasAnnotation("org.springframework.data.repository.NoRepositoryBean") } // skip @NoRepositoryBean repos
    }

    /**
     * Subclasses can override this to give their items another icon.
     */
    open val lookupElementIcon: Icon get() = JpaIcons.SpringData.Autowire

    companion object {
        private const val BEAN_COMPLETION_BATCH_SIZE = 100
        /**
         * Matches methods that are neither constructors nor static.
         */
        private val NON_STATIC_METHOD = PsiJavaPatterns.psiMethod().constructor(false).withoutModifiers("static")
        private val INSIDE_METHOD_CODE_BLOCK = PlatformPatterns.psiElement()
            .inside(NON_STATIC_METHOD)
            .inside(PlatformPatterns.psiElement(PsiCodeBlock::class.java))
        private val INSIDE_PSI_TYPE_ELEMENT = PlatformPatterns.psiElement()
            .inside(PlatformPatterns.psiElement(PsiTypeElement::class.java))

        /**
         * Matches positions whose preceding leaf is a dot, such as a qualified member access.
         */
        private val AFTER_DOT = PlatformPatterns.psiElement().afterLeaf(".")

        // marker to perform smart completion for beans with names
        private const val BEAN_INJECTION_LOOKUP_OBJECT = "BeanInjectionObject"

        /**
         * Works for any item built by createLookupElement, because they all share the marker
         * object.
         */
        fun isBeanInjectionLookupElement(lookupElement: LookupElement): Boolean =
            lookupElement.`object` == BEAN_INJECTION_LOOKUP_OBJECT

        /**
         * Returns true only when a PsiClass ancestor, or the element itself, is found before any
         * of the stop types. This means the position sits directly in a class body, outside any
         * method, code block, argument list, variable or annotation.
         */
        private fun isPsiClassFirstLevelChild(element: PsiElement): Boolean {
            return PsiTreeUtil.getParentOfType(
                element,
                PsiClass::class.java,
                false,
                PsiCodeBlock::class.java,
                PsiMethod::class.java,
                PsiExpressionList::class.java,
                PsiVariable::class.java,
                PsiAnnotation::class.java
            ) != null
        }

        // Places where bean completion must not be offered
        protected fun PsiElement.isNonCompletablePlace(): Boolean {
            // Any single matching pattern, such as after a number literal, after new, or inside a
            // type element, blocks completion.
            val patterns = setOf(
                PatternsHelper.AFTER_NUMBER_LITERAL,
                PatternsHelper.AFTER_ENUM_CONSTANT,
                PatternsHelper.UNEXPECTED_REFERENCE_AFTER_DOT,
                AFTER_DOT,
                JavaClassNameCompletionContributor.AFTER_NEW,
                INSIDE_PSI_TYPE_ELEMENT
            )
            return patterns.any { it.accepts(this) }
        }

        private fun <T> PsiElement.acceptsPattern(elementPattern: ElementPattern<T>): Boolean = elementPattern.accepts(this)

        /**
         * After the pattern and class-body checks, the position must also lie inside a method
         * found through UAST, and that method must not be static.
         */
        fun canComplete(position: PsiElement): Boolean {
            if (position.isNonCompletablePlace() || isPsiClassFirstLevelChild(position)) return false

            val uPosition = position.toUElement() ?: return false
            val parentOfType = uPosition.getParentOfType<UMethod>(strict = true) ?: return false
            return !parentOfType.isStatic
        }

        @JvmStatic
        fun LookupElement.withLowPriority(grouping: Int = 0): LookupElement {
            return PrioritizedLookupElement.withExplicitProximity(
                PrioritizedLookupElement.withPriority(
                    PrioritizedLookupElement.withGrouping(this, grouping),
                    -1.0
                ),
                -1
            ).let { MLRankingIgnorable.wrap(it) }
        }

        /**
         * Calculates variable name in Java style
         */
        @JvmStatic
        fun PsiClass.calculateVariableName(): String? {
            // Lowercases only the first character using the default locale. For example,
            // OwnerRepository becomes ownerRepository. An empty name is returned unchanged, and a
            // null name gives null.
            val name = this.name
            if (name == null) return null
            if (name.isNotEmpty()) {
                return name[0].lowercase(Locale.getDefault()) + name.substring(1)
            }

            return name
        }
    }
}
