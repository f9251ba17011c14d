/*
 * Offers completion entries that delegate from a source class into the class around the caret.
 * addCompletions first checks a registry flag and the IoC state. It then builds a
 * DelegationContext from the completion position. The source class comes from a qualifying
 * reference before a dot, or from the text between the preceding whitespace and the caret. One
 * generic entry is added, plus one entry per delegate method from the source's
 * SmartDelegationExtension provider. Each entry's DelegateInsertHandler carries the start offset
 * and context computed at completion time. On insertion it erases the typed text, then later
 * either generates the delegation directly or opens SmartDelegateDialog.
 */
package com.telsaria.ampsbb.delegate.completion

import com.telsaria.ampintellij.licensing.sm.PftService
import com.telsaria.ampintellij.licensing.su.PremPlace
import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampjpb.config.IocStateComponentProvider
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampjpb.util.module
import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.registerCodeCompletion
import com.telsaria.ampsbb.SpringBuddyRegistryKeys
import com.telsaria.ampsbb.delegate.DelegateElementModel
import com.telsaria.ampsbb.delegate.DelegationContext
import com.telsaria.ampsbb.delegate.SmartDelegateDialog
import com.telsaria.ampsbb.delegate.SmartDelegateGenerator
import com.telsaria.ampsbb.delegate.SmartDelegationExtension
import com.telsaria.ampsbb.delegate.model.DelegateElement
import com.telsaria.ampsbb.delegate.model.DelegateMethod
import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.util.TextRange
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.PsiElementPattern
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.createSmartPointer
import com.intellij.psi.impl.source.tree.TreeElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.startOffset
import com.intellij.util.ProcessingContext
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.getUastParentOfType
import org.jetbrains.uast.toUElement

class DelegateCompletionProvider : CompletionProvider<CompletionParameters>() {

    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {

        // With the registry flag off, no entries are offered at all.
        if (!SpringBuddyRegistryKeys.Completion.isEnableDelegateCompletion) {
            return
        }

        val project = parameters.editor.project ?: return
        val iocState = IocStateComponentProvider.getIocState(project)
        if (iocState.isSmartCompletionNotAvailable) {
            return
        }

        // Null when the caret is inside a method, when either class can't be found or converted,
        // or when the provider rejects the pair.
        val delegateContext = prepareDelegateContext(parameters) ?: return
        // Computed before any edit, because the insert handler later erases the text from this
        // offset.
        val startOffset = startOffset(parameters)

        val source = delegateContext.source!!
        val sourceClassModel = SmartDelegationExtension.provider(source.element::class.java)
        // The provider is chosen by the source element's runtime class, and an empty method list
        // means no entries, not even the generic one.
        val preparedDelegateMethods = sourceClassModel?.delegateMethods(delegateContext)?.takeIf(List<*>::isNotEmpty) ?: return

        ProgressManager.checkCanceled()

        // The generic entry passes a null method, so its handler always opens the dialog with
        // nothing preselected.
        val builder = LookupElementBuilder.create("delegate into selected class...")
            .withInsertHandler(DelegateInsertHandler(startOffset, delegateContext, null))
            .withIcon(SpringIcons.Delegate.delegateFrom)
        result.addElement(builder)

        preparedDelegateMethods.forEach { delegateMethod ->
            createCompletionElements(startOffset, result, delegateContext, delegateMethod)
        }
    }

    private fun createCompletionElements(startOffset: Int, result: CompletionResultSet, context: DelegationContext, method: DelegateMethod) {
        val builder = LookupElementBuilder.create(method.name)
            .withInsertHandler(DelegateInsertHandler(startOffset, context, method))
            .withIcon(SpringIcons.Delegate.delegateFrom)
            .withTypeText("delegate...")
        result.addElement(builder)
    }

    /**
     * Every lookup entry gets its own handler, so the context and start offset it captured stay
     * tied to that entry.
     */
    class DelegateInsertHandler(private val startOffset: Int,
                                private val delegateContext: DelegationContext,
                                private val delegateMethod: DelegateMethod?) : InsertHandler<LookupElement> {

        override fun handleInsert(context: InsertionContext, item: LookupElement) {
            registerCodeCompletion(Event, CompletionId("delegate"), context)
            // Keeps the completion character from being typed into text that is about to be
            // erased.
            context.setAddCompletionChar(false)

            val selectedModels = ArrayList<DelegationMethodModel>()
            // A chosen method is turned into a model and preselected, while for the generic entry
            // selectedModels stays empty.
            if (delegateMethod != null) {
                val source = delegateContext.source!!
                // Without a provider the handler returns before anything is erased or shown.
                val sourceClassModel = SmartDelegationExtension.provider(source.element::class.java) ?: return
                val delegationMethodModel = sourceClassModel.createDelegationMethodModel(delegateContext, delegateMethod)
                selectedModels.add(delegationMethodModel)
                delegateContext.preSelectedMethods = listOf(delegateMethod)
            }

            val project = delegateContext.project

            // For example, if "FooService.sa" was typed at offset 4 and "save" was accepted, the
            // tail offset is 19 and the range 4..19 becomes empty.
            context.document.replaceString(startOffset, context.tailOffset, "") // remove the typed text together with the inserted lookup string
            // Committing brings the PSI in line with the erased document before the deferred
            // generation reads it.
            context.commitDocument()

            ProgressManager.checkCanceled()

            // Runs after handleInsert returns, so the modal dialog and write command are not
            // executed inside the lookup insertion.
            ApplicationManager.getApplication().invokeLater {
                // Generation skips the dialog only when this flag is on and a specific method was
                // chosen.
                val immediateDelegation = SpringBuddyRegistryKeys.Completion.isEnableDelegateCompletionImmediate
                        && delegateMethod != null
                if (immediateDelegation) {
                    WriteCommandAction.runWriteCommandAction(project) {
                        SmartDelegateGenerator.getInstance(project).delegate(delegateContext, selectedModels, false)
                    }
                } else {
                    val dialog = SmartDelegateDialog(delegateContext, delegateMethod != null)
                    // If the dialog is cancelled, nothing is generated, but the update below still
                    // runs.
                    if (dialog.showAndGet()) {
                        WriteCommandAction.runWriteCommandAction(project) {
                            SmartDelegateGenerator.getInstance(project).delegate(dialog.context, dialog.selectedMethods(), false)
                        }
                    }
                }
                PftService.update(PremPlace.DELEGATE)
            }
        }
    }

    companion object {
        /**
         * Matches any element whose preceding leaf is a dot, as in "FooService.<caret>".
         */
        private val AFTER_DOT: PsiElementPattern.Capture<PsiElement> = PlatformPatterns.psiElement().afterLeaf(".")

        /**
         * In "FooService.<caret>", the position's previous sibling is the dot, and the one before
         * it is taken as the reference. Null is returned when there is no dot, no UAST class or a
         * static class.
         */
        private fun psiClassReference(psiElement: PsiElement): PsiReference? {
            if (!AFTER_DOT.accepts(psiElement)) return null

            val uPosition = psiElement.toUElement() ?: return null
            val uClass = uPosition.getParentOfType<UClass>(true) ?: return null
            if (uClass.isStatic) {
                return null
            }

            // the sibling before the preceding one is expected to be the qualifying reference
            return psiElement
                .prevSibling
                ?.prevSibling as? PsiReference
        }

        private fun sourceClass(parameters: CompletionParameters): PsiClass? {
            val reference = psiClassReference(parameters.position)
            if (reference != null) {
                // A reference that doesn't resolve to a class gives null without trying the
                // whitespace fallback.
                return reference.resolve() as? PsiClass ?: return null
            }
            if (parameters.position.toUElement() == null) {
                return null
            }

            // The fallback takes the text from the whitespace before the position's parent up to
            // the position, for example " FooService.", and looks it up by its trimmed name.
            val previousWhitespace = PsiTreeUtil.getPrevSiblingOfType(parameters.position.parent, PsiWhiteSpace::class.java)
                    ?: return null

            val document = parameters.editor.document
            val text = document.getText(TextRange.create(previousWhitespace.startOffset, parameters.position.startOffset))
            val className = text.trimClassName()
            return parameters.position.project.findLibraryClass(className)
        }

        /**
         * Follows the same order as sourceClass, so the erased range starts at the reference, the
         * preceding whitespace or the position itself.
         */
        private fun startOffset(parameters: CompletionParameters): Int {
            val reference = psiClassReference(parameters.position)
            if (reference != null) {
                // A reference that isn't a TreeElement falls back to the start of the completion
                // element.
                return (reference as? TreeElement)?.startOffset ?: parameters.position.startOffset
            }

            val previousWhitespace = PsiTreeUtil.getPrevSiblingOfType(parameters.position.parent, PsiWhiteSpace::class.java)
            return if (previousWhitespace == null) parameters.position.startOffset
            else previousWhitespace.startOffset
        }

        private fun prepareDelegateContext(parameters: CompletionParameters): DelegationContext? {
            // Completion inside a method body is not offered, so only class-level positions reach
            // the lookups below.
            val psiMethod = parameters.position.toUElement()?.getParentOfType<UMethod>(true)
            if (psiMethod != null) {
                return null
            }

            val sourceClass = sourceClass(parameters) ?: return null

            // The target is the class enclosing the caret, found through UAST, not the class that
            // was typed.
            val targetClass = EditorUtils.getElementAtCaret(parameters.editor).getUastParentOfType(UClass::class.java, false)?.javaPsi ?: return null
            val module = targetClass.module() ?: return null

            // Each class must be converted by the extension, with isTarget marking its role, or no
            // context is built.
            val sourceDelegateElement = SmartDelegationExtension.delegateClass(sourceClass, isTarget = false) ?: return null
            val targetDelegateElement = SmartDelegationExtension.delegateClass(targetClass, isTarget = true) ?: return null
            val delegateContext = DelegationContext(module, DelegateElementModel(sourceDelegateElement), DelegateElementModel(targetDelegateElement))
            // A smart pointer keeps the anchor valid across the erase and commit done later by the
            // insert handler, and it is null when there is no original position.
            delegateContext.anchor = parameters.originalPosition?.createSmartPointer()

            if (!isAccepted(sourceDelegateElement, targetDelegateElement)) {
                return null
            }

            return delegateContext
        }

        /**
         * The provider found for the source element's runtime class decides whether the target's
         * runtime class is accepted, and a missing provider means rejection.
         */
        private fun isAccepted(sourceDelegateElement: DelegateElement, targetDelegateElement: DelegateElement): Boolean {
            val extension = SmartDelegationExtension.provider(sourceDelegateElement.javaClass)
            return extension?.isAcceptedAsSource(targetDelegateElement.javaClass) ?: false
        }
    }
}
