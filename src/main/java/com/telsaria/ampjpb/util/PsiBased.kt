/*
 * Base class that keeps a PSI element as a smart pointer rather than a direct reference.
 */
package com.telsaria.ampjpb.util

import com.telsaria.ampintellij.util.nonBlocking
import com.intellij.psi.PsiElement
import com.intellij.psi.createSmartPointer

open class PsiBased<T : PsiElement>(value: T?) {

    private val psiElementPointer = value?.createSmartPointer()

    /**
     * Resolves the pointer through nonBlocking and waits for the result; it is null when no
     * element was given.
     */
    public val psiElement get() = psiElementPointer
        ?.let { nonBlocking { it.element }.executeSynchronously() }
}
