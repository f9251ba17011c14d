/*
 * Recognises stub and PSI inconsistency reports, first by the StubTextInconsistencyException type
 * on the throwable or its root cause, then by known message prefixes or phrases on either.
 */
package com.telsaria.ampsbb.logger

import com.telsaria.ampjpb.logger.ErrorMessageSuppressorEP
import com.intellij.psi.stubs.StubTextInconsistencyException
import com.intellij.util.ExceptionUtil

/**
 * Suppresses stub and PSI inconsistency errors reported by the platform indexes.
 */
class PsiAndIndexDoNotMatchExceptionSuppressor : ErrorMessageSuppressorEP {
  override fun isSuppress(t: Throwable): Boolean {

    val rootCause = ExceptionUtil.getRootCause(t)

    // The type test runs first, so such exceptions are suppressed whatever their message says.
    if (t is StubTextInconsistencyException || rootCause is StubTextInconsistencyException) return true

    // Messageless throwables are dropped. Since && binds tighter than ||, the last test needs both
    // phrases, ignoring case: "Error: psi and index do not match" alone fails, while adding
    // "report problem to JetBrains" passes.
    return listOf(t, rootCause)
            .mapNotNull { it.message }
            .any { message ->
              message.startsWith("PSI and index do not match.")
                      || message.startsWith("Outdated stub in index")
                      || message.startsWith("file text mismatch:")
                      || message.contains("PSI and index do not match", true)
                      && message.contains("problem to JetBrains", true)
            }
  }
}
