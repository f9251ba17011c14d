/*
 * Offers completion items inside request handler methods for two kinds of missing parameters. The
 * first kind is reserved parameter types that the method does not yet accept. The second is path
 * variables that are named in mapping annotations but not bound by any method parameter.
 * addCompletions passes a chain of gates, then collects both candidate sets through
 * slow-or-non-blocking reads. Every item carries a smart pointer to the target method, and its
 * insert handler resolves that pointer only at insert time. The handler then records an analytics
 * event and delegates the actual edit to the provider or to PathVariableService.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller.param.completion

import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampjpb.config.IocStateComponentProvider
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.registerCodeCompletion
import com.telsaria.ampsbb.bean.injection.InjectionCompletionProvider
import com.telsaria.ampsbb.inspector.impl.bean.controller.param.wizard.EndpointReservedParamDescriptor
import com.telsaria.ampsbb.model.spring.controller.param.ClassParamDescriptor
import com.telsaria.ampsbb.model.spring.controller.param.RequestParameterProvider
import com.telsaria.ampsbb.service.ControllerService
import com.telsaria.ampsbb.service.PathVariableService
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.icons.AllIcons
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiMethod
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import com.intellij.psi.util.PsiTypesUtil
import com.intellij.util.ProcessingContext
import java.util.Locale
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getUastParentOfType

class ReservedPropertyCompletionProvider : CompletionProvider<CompletionParameters>() {
    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, originalResult: CompletionResultSet) {
        val registryKey = "amplicode.registry.key.enable.controller.reserved.parameter.completion"
        // The registry flag switches the whole feature; when it is off, no items are added.
        if (!Registry.get(registryKey).asBoolean()) return

        val project = parameters.editor.project ?: return
        val iocState = IocStateComponentProvider.getIocState(project)
        if (iocState.isSmartCompletionNotAvailable || ComponentVisibilityFilter.isNotAcceptable(project)) {
            return
        }
        val completionStrategy = iocState.getCompletionStrategy(project)
        // When the strategy refuses this result set, restarting on any prefix change makes a later
        // keystroke run this provider again instead of leaving the list without these items.
        if (!completionStrategy.isCompletable(originalResult)) {
            originalResult.restartCompletionOnAnyPrefixChange()
            return
        }

        if (!InjectionCompletionProvider.canComplete(parameters.position)) return

        val controllerService = ControllerService.getInstance(project)
        // originalPosition is the element in the real file; when it is absent or has no enclosing
        // UAST method, no items are offered.
        val uMethod = parameters.originalPosition?.getUastParentOfType<UMethod>() ?: return
        val injectionTargetMethod = uMethod.javaPsi ?: return

        if (!controllerService.isRequestMethod(injectionTargetMethod)) return

        // A smart pointer lets the insert handlers find the method again after the document has
        // changed; it yields null if the method is gone.
        val injectionTargetMethodPointer = injectionTargetMethod.createSmartPointer()
        val findReservedParams = reservedParamCandidates(injectionTargetMethod)
        // Checking for cancellation after the slow lookup lets an abandoned completion stop before
        // items are built.
        ProgressManager.checkCanceled()
        for (reservedParam in findReservedParams) {
            processInjectableBean(injectionTargetMethodPointer, reservedParam, originalResult)
        }

        val pathVarInjectNameCandidates = pathVariableInjectCandidateNames(uMethod)
        ProgressManager.checkCanceled()
        val pathVariableOptions = pathVarInjectNameCandidates.map {
            mapPathVariableToInjectOption(injectionTargetMethodPointer, it)
        }
        pathVariableOptions.forEach(originalResult::addElement)
    }

    /**
     * Each provider whose descriptor is a ClassParamDescriptor yields a candidate, but only when
     * its FQN resolves to a library class; all other descriptors are dropped. A candidate is then
     * removed if its class type is assignable from any existing parameter's class type, so a
     * method that already takes that class or a subtype is not offered it again. Primitive and
     * array parameters are filtered out beforehand, so they never suppress a candidate.
     */
    private fun reservedParamCandidates(psiMethod: PsiMethod): List<EndpointReservedParamDescriptor> = slowOrNonBlocking {
        val psiMethodParams = psiMethod.parameterList.parameters.map{ it.type }.filterIsInstance<PsiClassType>()

        RequestParameterProvider.providers(psiMethod).mapNotNull { provider ->
            when (val descriptor = provider.paramDescriptor()) {
                is ClassParamDescriptor -> {
                    val fqn = descriptor.classFqn ?: return@mapNotNull null
                    val psiClass = findLibraryClass(psiMethod.project, fqn) ?: return@mapNotNull null
                    EndpointReservedParamDescriptor(psiClass, provider)
                }
                else -> null
            }
        }.filter { param ->
            // skip params whose type is already accepted by the method
            psiMethodParams.none { PsiTypesUtil.getClassType(param.psiClass!!).isAssignableFrom(it) }
        }
    }

    /**
     * The lookup string is the descriptor's variable name with its first character lowercased in
     * the root locale, so "Foo" becomes "foo". The type text is the class FQN for class
     * descriptors and the provider's presentation name otherwise.
     */
    private fun processInjectableBean(injectionTargetClassPointer: SmartPsiElementPointer<PsiMethod>,
                                      reservedParamDescriptor: EndpointReservedParamDescriptor,
                                      result: CompletionResultSet) {
        val injectFieldName = reservedParamDescriptor.provider.paramDescriptor().variableName
        val varName = injectFieldName.replaceFirstChar { it.lowercase(Locale.ROOT) }

        val insertHandler = ReservedParamInsertHandler(injectionTargetClassPointer, reservedParamDescriptor)
        val providerName = reservedParamDescriptor.provider.presentation.name
        var descriptor = reservedParamDescriptor.provider.paramDescriptor()
        var typeText = if (descriptor is ClassParamDescriptor) descriptor.classFqn else providerName
        // An item with null or blank type text is skipped entirely rather than shown without a
        // type.
        if (typeText.isNullOrBlank()) {
            return
        }

        val beatOption = LookupElementBuilder
            .create(varName)
            .withInsertHandler(insertHandler)
            .withTypeText(typeText)
            .withIcon(reservedParamDescriptor.descriptorIcon)

        result.addElement(beatOption)
    }

    /**
     * Returns the names declared in the method's annotations minus those already bound by its
     * parameters; for annotation names {id, name} and a bound {id}, the result is {name}.
     */
    private fun pathVariableInjectCandidateNames(uMethod: UMethod): Set<String> = slowOrNonBlocking {
        val annotationPathVarNames = PathVariableService.getAllPathVariableNamesDeclaredInAnnotations(uMethod.javaPsi)
        val methodParamPathVarNames = PathVariableService.getAllPathVariableNamesFromMethodParams(uMethod)
        annotationPathVarNames - methodParamPathVarNames
    }

    /**
     * Each path variable becomes an item labelled with its name and typed as String, whose handler
     * adds the binding when chosen.
     */
    private fun mapPathVariableToInjectOption(injectionTargetMethodPointer: SmartPsiElementPointer<PsiMethod>,
                                              pathVariableName: String): LookupElement {
        return LookupElementBuilder
            .create(pathVariableName)
            .withInsertHandler(PathVariableInsertHandler(pathVariableName, injectionTargetMethodPointer))
            .withTypeText("String")
            .withIcon(AllIcons.Nodes.NewParameter)
    }

    /**
     * Resolves the method pointer when the item is chosen and reports an error hint if the method
     * is gone. Otherwise it records a "path_variable" event and lets PathVariableService inject
     * the named variable using the editor.
     */
    private class PathVariableInsertHandler(
        private val pathVarName: String,
        private val injectionTargetMethodPointer: SmartPsiElementPointer<PsiMethod>
    ) : InsertHandler<LookupElement> {
        override fun handleInsert(context: InsertionContext, item: LookupElement) {
            val injectionTargetMethod = injectionTargetMethodPointer.element

            if (injectionTargetMethod == null) {
                HintManager.getInstance().showErrorHint(
                    context.editor, "Can not perform completion: target method is not found."
                )
                return
            }

            Event.registerCodeCompletion(
                completionId = CompletionId("path_variable"),
                insertionContext = context
            )
            PathVariableService.injectPathVariable(pathVarName, injectionTargetMethod, context.editor)
            // Commits all documents so the PSI matches the text after the injection.
            PsiDocumentManager.getInstance(context.project).commitAllDocuments()
        }
    }
}
