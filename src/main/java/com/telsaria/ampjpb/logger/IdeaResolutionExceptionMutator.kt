/*
 * Re-attributes known Kotlin analysis failures to the Kotlin plugin by wrapping them in a
 * PluginException carrying the original as cause and its message, or an empty message. Three cases
 * are recognised, checked in order, and the first match returns. The first is Kotlin exceptions
 * with attachments or the IDE resolution exception, matched by class name. The second is assertion
 * errors from the SDK resolver diagnostics. The third is illegal-argument null-check failures from
 * AnnotationResolverImpl.
 */
package com.telsaria.ampjpb.logger

import com.intellij.diagnostic.PluginException
import com.intellij.openapi.extensions.PluginId
import org.jetbrains.kotlin.utils.KotlinExceptionWithAttachments

class IdeaResolutionExceptionMutator : ErrorMessageMutatorEP {
    override fun mutate(t: Throwable): Throwable {
        val className = t.javaClass.name
        if (t is KotlinExceptionWithAttachments ||
            className == "org.jetbrains.kotlin.idea.caches.resolve.KotlinIdeaResolutionException"
        ) {
            return PluginException(
                t.message ?: "",
                t,
                PluginId.findId("org.jetbrains.kotlin")
            )
        }

        // Only the top stack frame is checked; an empty stack trace makes it null and falls
        // through.
        if (t is AssertionError) {
            val firstStackTrace = t.stackTrace.firstOrNull()
            if (firstStackTrace?.className == "org.jetbrains.kotlin.analyzer.DiagnoseUnknownModuleInfoReporter" &&
                firstStackTrace.methodName == "errorInSdkResolver"
            ) {
                return PluginException(
                    t.message ?: "",
                    t,
                    PluginId.findId("org.jetbrains.kotlin")
                )
            }
        }

        // The message match ignores case.
        if (t is java.lang.IllegalArgumentException &&
            t.message?.contains(
                "kotlin/resolve/AnnotationResolverImpl.resolveAnnotationType must not be null",
                ignoreCase = true
            ) == true
        ) {
            return PluginException(
                t.message ?: "",
                t,
                PluginId.findId("org.jetbrains.kotlin")
            )
        }

        // Unmatched throwables come back as the same instance.
        return t
    }
}
