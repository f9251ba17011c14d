/*
 * Supplies Kotlin completion items for bean classes that the class being edited can delegate to.
 * addCompletions first runs a chain of guards: a registry flag, a project filter, the IoC state,
 * the completion strategy, and a check that the caret is not in a string, a method body or after a
 * dot. It then needs an enclosing bean class that has a delegate element before it asks
 * injectionCandidates for classes. injectionCandidates lazily merges several bean searches, keeps
 * the classes that are accessible at the caret and accepted by a delegation provider, and drops
 * duplicates. Choosing an item runs KotlinBeanInsertHandler, which writes the qualified name and a
 * dot and then opens member completion.
 */
package com.telsaria.ampsbb.delegate.completion

import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampjpb.config.CompletionStrategy
import com.telsaria.ampjpb.config.IocStateComponentProvider
import com.telsaria.ampjpb.util.getPackage
import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.registerCodeCompletion
import com.telsaria.ampsbb.delegate.SmartDelegationExtension
import com.telsaria.ampsbb.delegate.model.DelegateElement
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.util.SpringClassIconResolver
import com.intellij.codeInsight.AutoPopupController
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.editor.EditorModificationUtilEx
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.PsiElementPattern
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiResolveHelper
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.ProcessingContext
import org.jetbrains.kotlin.idea.completion.PsiClassLookupObject
import org.jetbrains.kotlin.idea.completion.handlers.KotlinCallableInsertHandler
import org.jetbrains.kotlin.idea.util.CallType
import org.jetbrains.kotlin.idea.util.CommentSaver
import org.jetbrains.kotlin.lexer.KtTokens
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.getUastParentOfType
import org.jetbrains.uast.toUElement

class KotlinBeanClassesCompletionProvider : CompletionProvider<CompletionParameters>() {

    companion object {
        /**
         * Read at the start of every addCompletions call; when the flag is false the provider adds
         * no items.
         */
        private const val KOTLIN_BEAN_CLASS_COMPLETION_PROVIDER_REGISTRY_KEY = "amplicode.registry.key.enable.kotlin.bean.completion"
        /**
         * Matches any element whose preceding leaf is a dot, so member-access positions are
         * excluded.
         */
        private val AFTER_DOT = PlatformPatterns.psiElement().afterLeaf(".") as PsiElementPattern.Capture<PsiElement>
    }

    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, originalResult: CompletionResultSet) {

        if (!Registry.get(KOTLIN_BEAN_CLASS_COMPLETION_PROVIDER_REGISTRY_KEY).asBoolean()) {
            return
        }
        val project = parameters.editor.project ?: return
        if (ComponentVisibilityFilter.isNotAcceptable(project)) return

        val iocStateComponent = IocStateComponentProvider.getIocState(project)
        if (iocStateComponent.isSmartCompletionNotAvailable) return

        val completionStrategy: CompletionStrategy = iocStateComponent.getCompletionStrategy(project)

        // When the strategy rejects this result set, the restart makes completion run again on the
        // next prefix change, so this provider is asked again as the user types.
        if (!completionStrategy.isCompletable(originalResult)) {
            originalResult.restartCompletionOnAnyPrefixChange()
            return
        }

        val position = parameters.position
        // A caret inside the text of a string literal yields no items.
        if (CommentSaver.getTokenType(position) == KtTokens.REGULAR_STRING_PART) return

        // Bean classes are offered only outside of method bodies
        if (position.toUElement()?.getParentOfType<UMethod>(true) != null) return

        if (AFTER_DOT.accepts(position)) {
            return
        }
        val editor = parameters.editor
        // With strict = false the caret element itself counts when it is a class; without any
        // enclosing class, nothing is offered.
        val parentClass = EditorUtils.getElementAtCaret(editor).getUastParentOfType<UClass>(strict = false)
            ?: return
        if (!BeanSearch.isBean(parentClass.javaPsi)) return

        // The enclosing class is looked up with true here, while candidates use false in
        // injectionCandidates; a null result ends completion.
        val targetDelegateElement = SmartDelegationExtension.delegateClass(parentClass, true) ?: return

        val scope = GlobalSearchScope.allScope(project)
        val beanReferences = injectionCandidates(position, project, targetDelegateElement, scope)
        // The sequence is lazy, so the bean searches and filters run only as this loop pulls
        // classes.
        for (psiClass in beanReferences) {
            // The lookup string is the simple name, and the package is shown as type text.
            val result = LookupElementBuilder
                .create(PsiClassLookupObject(psiClass), psiClass.name!!)
                .withInsertHandler(KotlinBeanInsertHandler())
                .withTypeText(psiClass.getPackage())
                .withIcon(SpringClassIconResolver.icon(psiClass))

            originalResult.addElement(result)
        }
    }

    fun injectionCandidates(position: PsiElement, project: Project, targetDelegateElement: DelegateElement, scope: GlobalSearchScope): Sequence<PsiClass> {
        // A position that belongs to no module returns an empty sequence before any search runs.
        ModuleUtilCore.findModuleForPsiElement(position) ?: return emptySequence()
        val beanSearch = BeanSearch.getInstance(project)
        val resolveHelper = PsiResolveHelper.getInstance(project)

        ProgressManager.checkCanceled()

        // distinct keeps each class at its first occurrence, so a class that is both a repository
        // and a service appears once, in the repository position; mapNotNull drops bean entries
        // that have no class.
        return sequence {
            yieldAll(beanSearch.queryRepositories(scope));
            yieldAll(beanSearch.queryMyBatisMappers(scope));
            yieldAll(beanSearch.queryAllBeansWithInterfacesAndSuperClasses(scope).mapNotNull {
                it.beanClass
            });
            yieldAll(beanSearch.queryServices(scope));
        }
            .filter { cls ->
                resolveHelper.isAccessible(cls, position, null)
            }
            .filter { psiClass ->
                val sourceDelegateElement = SmartDelegationExtension.delegateClass(psiClass, false) ?: return@filter false
                isAccepted(sourceDelegateElement, targetDelegateElement)
            }
            .distinct()
    }

    /**
     * Looks up the provider by the source element's runtime class and asks whether it accepts the
     * target's runtime class; a missing provider means rejection.
     */
    private fun isAccepted(sourceDelegateElement: DelegateElement, targetDelegateElement: DelegateElement): Boolean {
        val provider = SmartDelegationExtension.provider(sourceDelegateElement.javaClass)
        return provider?.isAcceptedAsSource(targetDelegateElement.javaClass) ?: false
    }


    class KotlinBeanInsertHandler : KotlinCallableInsertHandler(CallType.TYPE) {
        override fun handleInsert(context: InsertionContext, item: LookupElement) {
            // The event is recorded even when the item turns out not to carry a
            // PsiClassLookupObject.
            Event.registerCodeCompletion(CompletionId("delegate"), context)
            val o = item.`object` as? PsiClassLookupObject ?: return
            // Suppresses the typed completion character, because the handler appends its own dot.
            context.addCompletionChar = false
            // Replaces the typed prefix up to tailOffset; for example, choosing UserService in
            // package com.acme after typing "Use" leaves "com.acme.UserService".
            context.document.replaceString(context.startOffset, context.tailOffset, o.psiClass.qualifiedName!!)

            // Appends a dot at the caret and then opens member lookup, so the next step is picking
            // a member of the inserted class.
            EditorModificationUtilEx.insertStringAtCaret(context.editor, ".");
            AutoPopupController.getInstance(context.project).autoPopupMemberLookup(context.editor, null);

        }
    }
}
