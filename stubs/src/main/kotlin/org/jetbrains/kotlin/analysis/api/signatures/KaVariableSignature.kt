// Stand-in for the Kotlin plug-in's KaVariableSignature: a parameter or property as a call sees it.
package org.jetbrains.kotlin.analysis.api.signatures

import org.jetbrains.kotlin.analysis.api.symbols.KaVariableSymbol
import org.jetbrains.kotlin.analysis.api.types.KaType

/**
 * Not generic over its symbol, unlike the plug-in's signature.
 */
class KaVariableSignature(val symbol: KaVariableSymbol, val returnType: KaType)
