// Stand-in for the IntelliJ Platform's UAST reference providers: references given for UAST elements (string literals
// of any JVM language), registered through a PSI pattern over their source.
package com.intellij.psi

import com.intellij.patterns.ElementPattern
import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns
import com.intellij.util.ProcessingContext
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.expressions.UInjectionHost
import org.jetbrains.uast.toUElement

abstract class UastReferenceProvider(open val supportedUElementTypes: List<Class<out UElement>>) {
    constructor(cls: Class<out UElement>) : this(listOf(cls))

    abstract fun getReferencesByElement(element: UElement, context: ProcessingContext): Array<PsiReference>

    open fun acceptsTarget(target: PsiElement): Boolean = true
}

abstract class UastInjectionHostReferenceProvider : UastReferenceProvider(UInjectionHost::class.java) {
    override fun getReferencesByElement(element: UElement, context: ProcessingContext): Array<PsiReference> {
        val host = (element as? UInjectionHost)?.psiLanguageInjectionHost ?: return PsiReference.EMPTY_ARRAY
        return arrayOf(*getReferencesForInjectionHost(element, host, context))
    }

    abstract fun getReferencesForInjectionHost(uExpression: UExpression, host: PsiLanguageInjectionHost, context: ProcessingContext): Array<out PsiReference>
}

fun uastInjectionHostReferenceProvider(provider: (UExpression, PsiLanguageInjectionHost) -> Array<PsiReference>): UastInjectionHostReferenceProvider =
    object : UastInjectionHostReferenceProvider() {
        override fun getReferencesForInjectionHost(uExpression: UExpression, host: PsiLanguageInjectionHost, context: ProcessingContext): Array<PsiReference> =
            provider(uExpression, host)
    }

private val UELEMENT_KEY = com.intellij.openapi.util.Key.create<UElement>("uast.reference.element")

/** Registers a UAST provider: the PSI element is converted to UAST, matched, and handed over. */
@JvmOverloads
fun PsiReferenceRegistrar.registerUastReferenceProvider(
    pattern: ElementPattern<out UElement>,
    provider: UastReferenceProvider,
    priority: Double = PsiReferenceRegistrar.DEFAULT_PRIORITY,
) {
    val psiPattern = PlatformPatterns.psiElement().with(object : PatternCondition<PsiElement>("uast") {
        override fun accepts(t: PsiElement, context: ProcessingContext): Boolean {
            val element = provider.supportedUElementTypes.firstNotNullOfOrNull { t.toUElement(it) } ?: return false
            if (!pattern.accepts(element, context)) return false
            context.put(UELEMENT_KEY, element)
            return true
        }
    })
    registerReferenceProvider(psiPattern, object : PsiReferenceProvider() {
        override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
            val uElement = context.get(UELEMENT_KEY) ?: return PsiReference.EMPTY_ARRAY
            return provider.getReferencesByElement(uElement, context)
        }
    }, priority)
}
