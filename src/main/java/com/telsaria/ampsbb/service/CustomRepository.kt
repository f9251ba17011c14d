/*
 * Pairs a repository fragment interface with its implementation class, noting whether the
 * interface's language is Java.
 */
package com.telsaria.ampsbb.service

import com.intellij.lang.java.JavaLanguage
import com.intellij.psi.PsiClass

data class CustomRepository(
    val customRepoInterface: PsiClass,
    val customRepoImplementation: PsiClass
) {
    val isJava = customRepoInterface.language == JavaLanguage.INSTANCE
}
