/*
 * Links recognizers into a chain where each one analyzes an element and either settles it, as a
 * declaration or not, or hands it to the next. A MayBeDeclaration from the last recognizer yields
 * null, and IsNotDeclaration stops the chain at once.
 */
package com.telsaria.ampsbb.bean.navigation.injection

import com.intellij.psi.PsiElement
import kotlin.sequences.generateSequence

abstract class InjectionDeclarationRecognizer {

    sealed interface Conclusion {
        data object MayBeDeclaration : Conclusion {
            override fun toString(): String = "MayBeDeclaration"
        }

        data object IsNotDeclaration : Conclusion {
            override fun toString(): String = "IsNotDeclaration"
        }

        class IsDeclaration(val injectionDeclaration: InjectionDeclaration) : Conclusion

        val ifDeclaration: InjectionDeclaration?
            get() = (this as? IsDeclaration)?.injectionDeclaration
    }

    private var next: InjectionDeclarationRecognizer? = null

    fun recognizeInjection(psiElement: PsiElement) : InjectionDeclaration? =
        when (val conclusion = analyze(psiElement)) {
            is Conclusion.MayBeDeclaration -> next?.recognizeInjection(psiElement)
            is Conclusion.IsNotDeclaration -> null
            is Conclusion.IsDeclaration -> conclusion.injectionDeclaration
        }


    protected abstract fun analyze(psiElement: PsiElement): Conclusion

    operator fun plus(next: InjectionDeclarationRecognizer) : InjectionDeclarationRecognizer {
        // Walks to the current tail and links next there, then returns the head, so a + b + c
        // builds a, then b, then c; the receiver chain is changed in place.
        val lastSearcherInChain = generateSequence(this) { it.next }.last()
        lastSearcherInChain.next = next
        return this
    }

}
