/*
 * Produces documentation text for PSI elements through the documentation provider registered for
 * the element's language, keeping the result with cachedValue. generateDocAsync runs that lookup
 * on the service's coroutine scope inside a smart read action, so it waits out indexing, then
 * trims the text with onlyDocContent. The companion turns this into a CompletableFuture for
 * callers outside coroutines. getCompletedOrNull reads such a future without waiting for it.
 */
package com.telsaria.ampsbb.model.spring

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampsbb.inspector.impl.bean.security.onlyDocContent
import com.intellij.lang.LanguageDocumentation
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.future.asCompletableFuture
import java.util.concurrent.CompletableFuture

@Service(Service.Level.PROJECT)
class DocumentationGenerator(
    private val project: Project,
    private val coroutineScope: CoroutineScope,
) {

    fun generateDoc(element: PsiElement): String? {
        // The provider is queried only when cachedValue has no stored result for this element.
        return element.cachedValue {
            val documentationProvider = LanguageDocumentation.INSTANCE.forLanguage(element.language)
            // The original element is passed as null, so the provider sees only element.
            documentationProvider.generateDoc(element, null)
        }
    }

    fun generateDocAsync(element: PsiElement): Deferred<String?> {
        // Returns at once; the Deferred holds the trimmed text, or null when the provider gives
        // none.
        return coroutineScope.async {
            smartReadAction(project) {
                generateDoc(element)
                    ?.onlyDocContent()
            }
        }
    }



    companion object {

        @Suppress("UnstableApiUsage")
        fun getInstance(project: Project): DocumentationGenerator = project.service()

        @Suppress("UnstableApiUsage")
        fun generateDocAsync(psiElement: PsiElement?): CompletableFuture<String?> {
            // A null element gives a future already completed with null, so callers need no null
            // check.
            return if (psiElement == null) {
                CompletableFuture<String?>().apply { this.complete(null) }
            } else {
                getInstance(psiElement.project).generateDocAsync(psiElement).asCompletableFuture()
            }
        }

    }
}

/**
 * Returns the value of a finished future and null while it is still running; a failed or cancelled
 * future makes get() throw.
 */
fun <T> CompletableFuture<T>.getCompletedOrNull(): T? {
    if (isDone) {
        return get()
    }
    return null
}
