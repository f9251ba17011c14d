// Stand-in for the Kotlin plug-in's K1 type helpers: Java types as Kotlin types, and how they are written.
package org.jetbrains.kotlin.idea.util

import com.intellij.psi.PsiType
import org.jetbrains.kotlin.builtins.jvm.JavaToKotlinClassMap
import org.jetbrains.kotlin.idea.resolve.ResolutionFacade
import org.jetbrains.kotlin.name.FqName
import org.jetbrains.kotlin.types.KotlinType

private val PRIMITIVES = mapOf("int" to "kotlin.Int", "long" to "kotlin.Long", "boolean" to "kotlin.Boolean", "double" to "kotlin.Double",
    "float" to "kotlin.Float", "short" to "kotlin.Short", "byte" to "kotlin.Byte", "char" to "kotlin.Char", "void" to "kotlin.Unit")

private fun kotlinText(java: String): String {
    val text = java.trim()
    val open = text.indexOf('<')
    val name = if (open < 0) text else text.substring(0, open)
    // Arrays and wildcards get no special mapping, whereas the plug-in turns int[] into IntArray
    // and ? extends T into out T.
    val mapped = PRIMITIVES[name] ?: JavaToKotlinClassMap.mapJavaToKotlin(FqName(name))?.asSingleFqName()?.asString() ?: name
    if (open < 0) return mapped
    var depth = 0
    val args = mutableListOf<String>()
    var start = open + 1
    for (i in open + 1 until text.lastIndexOf('>')) {
        when (text[i]) { '<' -> depth++; '>' -> depth--; ',' -> if (depth == 0) { args += text.substring(start, i); start = i + 1 } }
    }
    args += text.substring(start, text.lastIndexOf('>'))
    return mapped + args.joinToString(", ", "<", ">") { kotlinText(it) }
}

fun PsiType.resolveToKotlinType(resolutionFacade: ResolutionFacade): KotlinType = KotlinType(kotlinText(canonicalText))

object TypeUtils {
    @JvmStatic
    fun resolveToKotlinType(psiType: PsiType, resolutionFacade: ResolutionFacade): KotlinType = psiType.resolveToKotlinType(resolutionFacade)
}

/** Renders types as they are written in source. */
class DescriptorRenderer internal constructor() {
    fun renderType(type: KotlinType): String = type.text
}

object IdeDescriptorRenderers {
    @JvmField
    val SOURCE_CODE_TYPES = DescriptorRenderer()
}
