// Stand-in for the Connekt HTTP client plug-in's analysis helpers: the calls a call expression resolves to, annotations of a parameter.
package io.amplicode.connekt.intellij

import org.jetbrains.kotlin.analysis.api.analyze
import org.jetbrains.kotlin.analysis.api.resolution.KaFunctionCall
import org.jetbrains.kotlin.analysis.api.signatures.KaVariableSignature
import org.jetbrains.kotlin.psi.KtCallExpression

/** The function calls the expression resolves to (none when it doesn't resolve). */
fun KtCallExpression.resolveFunctionCalls(): List<KaFunctionCall> =
    analyze(this) { resolveToCall()?.calls.orEmpty() }

/** Whether the parameter's symbol carries an annotation of that fully qualified name. */
fun KaVariableSignature.isAnnotatedWith(fqName: String): Boolean =
    symbol.annotations.any { it.classId?.asFqNameString() == fqName }
