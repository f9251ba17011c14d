/*
 * Finds the injection declaration an element makes by handing it to a recognizer chain. Unless one
 * is passed in, the chain is built fresh on each call: a containing-class check, then the field,
 * Lombok field and method parameter recognizers.
 */
@file:JvmName("RecognizeInjection")

package com.telsaria.ampsbb.bean.navigation.injection

import com.intellij.psi.PsiElement

/**
 * The bean injection the element declares (an injected field, a Lombok-injected field or an
 * injected method parameter), or null. The default recognizers first check that the containing
 * class is one Spring injects into.
 */
fun recognizeInjection(
    psiElement: PsiElement,
    recognizer: InjectionDeclarationRecognizer = defaultInjectionRecognizer()
): InjectionDeclaration? = recognizer.recognizeInjection(psiElement)

/**
 * Receiver form of the same lookup. It always uses the default chain.
 */
fun PsiElement.recognizeInjection(): InjectionDeclaration? = recognizeInjection(this)

/** A new chain each time: plus links the recognizers in place. */
private fun defaultInjectionRecognizer(): InjectionDeclarationRecognizer =
    ContainingClassChecker() +
            FieldInjectionDeclarationRecognizer() +
            LombokFieldInjectionDeclarationRecognizer() +
            MethodParamInjectionDeclarationRecognizer()
