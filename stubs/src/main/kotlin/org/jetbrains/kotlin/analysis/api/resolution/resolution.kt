// Stand-in for the Kotlin plug-in's call resolution results.
package org.jetbrains.kotlin.analysis.api.resolution

import org.jetbrains.kotlin.analysis.api.signatures.KaVariableSignature
import org.jetbrains.kotlin.analysis.api.symbols.KaFunctionSymbol
import org.jetbrains.kotlin.analysis.api.types.KaType
import org.jetbrains.kotlin.psi.KtExpression

class KaReceiverValue(val type: KaType)

class KaPartiallyAppliedFunctionSymbol(val symbol: KaFunctionSymbol, val dispatchReceiver: KaReceiverValue?)

class KaFunctionCall(
    val partiallyAppliedSymbol: KaPartiallyAppliedFunctionSymbol,
    val argumentMapping: Map<KtExpression, KaVariableSignature>,
) {
    val symbol: KaFunctionSymbol get() = partiallyAppliedSymbol.symbol
}

class KaCallInfo(val calls: List<KaFunctionCall>)

/**
 * Null for no calls or several; the plug-in's call info also tells success from error.
 */
fun KaCallInfo.singleFunctionCallOrNull(): KaFunctionCall? = calls.singleOrNull()
