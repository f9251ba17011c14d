/*
 * Renders a call to a named method as Java or Kotlin source text, either as a mapping function or
 * as a direct call on a variable expression. methodExpression picks the form from isMapping,
 * targetLang, isKtExtension and isNullable. additionalParams always follow the variable, or follow
 * "it" in the Kotlin let form. A non-blank wrapTypeFqn wraps only direct calls in a constructor
 * call, with "new" only for Java.
 */
package com.telsaria.ampsbb.delegate.expression

import com.telsaria.ampjpb.model.SourceLanguage

class MethodReferenceExpressionMethod(
    val methodOwner: String,
    val method: String,
    val variableInitName: String? = null,
    var wrapTypeFqn: String? = null, //todo вынести это из параметров конструктора
    override val unwrapOptional: Boolean = false,
    override val optionalIfNotPresentException: ExceptionModel? = null,
    override var isNullable: Boolean = false,
    val targetLang: SourceLanguage = SourceLanguage.JAVA,
    val isKtExtension: Boolean = false,
    val additionalParams: List<String> = emptyList(),
) : ExpressionMethod {
    override fun methodExpression(variableExpression: String, isMapping: Boolean): String {
        // An owner of "this" or a blank owner gives an unqualified call; owner "mapper" gives the
        // prefix "mapper.".
        val methodOwnerRef = if (methodOwner == "this" || methodOwner.isBlank()) "" else "$methodOwner."
        // In mapping mode with a blank variable, the raw owner forms a method reference, e.g.
        // "mapper::toDto"; additionalParams and wrapTypeFqn are not used.
        val innerExpression = if (isMapping && variableExpression.isBlank()) {
            "${methodOwner}::${method}"
        } else if (isMapping) {
            // A Kotlin extension lambda calls the method on the variable itself. Otherwise the
            // variable is passed first: variable "e", owner "mapper", method "toDto" and params
            // ["x"] give "e -> mapper.toDto(e, x)".
            if (isKtExtension && targetLang == SourceLanguage.KOTLIN) {
                "$variableExpression -> ${variableExpression}.${method}(${additionalParams.joinToString()})"
            } else {
                "${variableExpression} -> ${methodOwnerRef}${method}(${(listOf(variableExpression) + additionalParams).joinToString()})"
            }
        } else {
            // A Java direct call, e.g. "mapper.toDto(e)", or "new W(mapper.toDto(e))" when
            // wrapTypeFqn is "W". Any language other than Java takes the Kotlin branch.
            if (targetLang == SourceLanguage.JAVA) {
                val expression =
                    "${methodOwnerRef}${method}(${(listOf(variableExpression) + additionalParams).joinToString()})"
                if (wrapTypeFqn.isNullOrBlank()) {
                    expression
                } else {
                    "new ${wrapTypeFqn}(${expression})"
                }
            } else {
                val expression = if (isNullable) {
                    if (isKtExtension) {
                        "$variableExpression?.${method}(${additionalParams.joinToString()})"
                    } else {
                        // For a nullable non-extension call: a blank variable gives a safe call on
                        // the owner, e.g. "mapper?.toDto()". With no params, the result is
                        // "e?.let(mapper::toDto)". With params, it is "e?.let { mapper.toDto(it,
                        // x) }".
                        if (variableExpression.isBlank()) {
                            "${methodOwnerRef.trimEnd('.')}?.${method}(${additionalParams.joinToString()})"
                        } else if (additionalParams.isEmpty()) { //todo передалать
                            "${variableExpression}?.let(${methodOwnerRef.trimEnd('.')}::${method})"
                        } else {
                            "${variableExpression}?.let { ${methodOwnerRef.trimEnd('.')}.${method}(${
                                (listOf("it") + additionalParams).joinToString()
                            }) }"
                        }
                    }
                } else {
                    // For a non-null call, an extension is invoked on the variable, as in
                    // "e.toDto(x)"; otherwise the variable is the first argument.
                    if (isKtExtension) {
                        "$variableExpression.${method}(${additionalParams.joinToString()})"
                    } else {
                        "${methodOwnerRef}${method}(${(listOf(variableExpression) + additionalParams).joinToString()})"
                    }
                }
                // Kotlin wrapping omits "new", e.g. "W(mapper.toDto(e))".
                if (wrapTypeFqn.isNullOrBlank()) {
                    expression
                } else {
                    "${wrapTypeFqn}(${expression})"
                }
            }
        }
        return innerExpression
    }
}
