// Stand-in for the IntelliJ Platform's Kotlin PSI helpers in com.intellij.psi (smart pointers).
@file:JvmName("SmartPointersKt")

package com.intellij.psi

fun <E : PsiElement> E.createSmartPointer(): SmartPsiElementPointer<E> =
    SmartPointerManager.getInstance(project).createSmartPsiElementPointer(this)
