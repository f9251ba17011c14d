/*
 * Tells the logger wrapper to drop known Kotlin plugin errors, matching both the exception type
 * and a case-insensitive substring of its message.
 */
package com.telsaria.ampjpb.logger

import org.jetbrains.kotlin.descriptors.InvalidModuleException
import org.jetbrains.kotlin.utils.exceptions.KotlinIllegalArgumentExceptionWithAttachments

/**
 * Suppresses known errors from the Kotlin plugin.
 */
class KotlinErrorMessageSuppressor : ErrorMessageSuppressorEP {

    override fun isSuppress(t: Throwable): Boolean {
        // A throwable with no message is never suppressed.
        val message = t.message ?: return false
        return when (t) {
            is AssertionError -> {
                message.contains("No regular data context found", ignoreCase = true)
            }
            is InvalidModuleException -> {
                message.contains("Accessing invalid module", ignoreCase = true)
            }
            is KotlinIllegalArgumentExceptionWithAttachments -> {
                // Any one phrase is enough, so a message such as 'error while resolving foo' is
                // suppressed.
                listOf(
                    "FirDeclaration was not found for class",
                    "Error while resolving",
                    "Virtual file for builtin is not found",
                    "Classifier was found in KtFile but was not found in FirFile"
                ).any { message.contains(it, ignoreCase = true) }
            }
            else -> false
        }
    }

}
