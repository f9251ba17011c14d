/*
 * Subclasses supply the language, a location filter and the calls to match. getLanguagesToInject
 * checks a host string against all three and, only when every check passes, injects the language
 * over the literal's value. elementsToInjectIn tells the platform which PSI classes may be hosts.
 */
package com.telsaria.ampsbb.injection

import com.intellij.lang.Language
import com.intellij.lang.injection.MultiHostInjector
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.util.InheritanceUtil
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UElement
import org.jetbrains.uast.expressions.UInjectionHost
import org.jetbrains.uast.UastFacade
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.toUElement

/**
 * Injects a language into the string literal arguments of certain method calls (given by the
 * declaring class and the method name), in places the subclass accepts.
 */
abstract class AmplicodeMultiHostInjector : MultiHostInjector {

    /** A call whose string arguments get the language: a method of the class or of its subclasses. */
    data class SuitableCall(val classFqn: String, val methodName: String)

    /** Null when the language is not available in the IDE; nothing is injected then. */
    abstract fun getLanguage(): Language?

    abstract fun isSuitableElement(element: UElement, module: Module): Boolean

    abstract fun getSuitableCalls(): List<SuitableCall>

    override fun getLanguagesToInject(registrar: MultiHostRegistrar, context: PsiElement) {
        val host = context as? PsiLanguageInjectionHost ?: return
        // Every early return leaves the host without an injection. The language is asked for
        // before any UAST conversion, so an unavailable language costs nothing further.
        val language = getLanguage() ?: return
        val uHost = context.toUElement(UInjectionHost::class.java) ?: return
        val module = ModuleUtilCore.findModuleForPsiElement(context) ?: return
        if (!isSuitableElement(uHost, module)) return

        val call = uHost.getParentOfType(UCallExpression::class.java) ?: return
        // Only a literal passed directly as an argument of the call counts.
        if (call.valueArguments.none { it.sourcePsi == context }) return
        val methodName = call.methodName ?: return
        // The class that declares the resolved method is used, not the receiver's type, so a call
        // to an inherited method is matched by its declaring class.
        val declaringClass = call.resolve()?.containingClass ?: return
        val suitable = getSuitableCalls().any {
            // With strict set to false, the named class itself matches as well as its subclasses.
            it.methodName == methodName && InheritanceUtil.isInheritor(declaringClass, false, it.classFqn)
        }
        if (!suitable) return

        registrar.startInjecting(language)
        // getValueTextRange covers the literal's content without its quotes, and the null prefix
        // and suffix add nothing around it.
        registrar.addPlace(null, null, host, ElementManipulators.getValueTextRange(host))
        registrar.doneInjecting()
    }

    /**
     * Only the PSI source types of UInjectionHost that also implement PsiLanguageInjectionHost are
     * registered, which matches the cast at the start of getLanguagesToInject.
     */
    override fun elementsToInjectIn(): List<Class<out PsiElement>> =
        UastFacade.getPossiblePsiSourceTypes(UInjectionHost::class.java).toList()
            .filter { PsiLanguageInjectionHost::class.java.isAssignableFrom(it) }
}
