/*
 * Rename processor that claims only fields written in Java and inherits all other rename behaviour
 * from RenamePsiElementProcessor.
 */
package com.telsaria.ampjpb.service

import com.intellij.lang.java.JavaLanguage
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.refactoring.rename.RenamePsiElementProcessor

class JpbRenameProcessor: RenamePsiElementProcessor() {

    override fun canProcessElement(element: PsiElement): Boolean {
        return element is PsiField && JavaLanguage.INSTANCE == element.language
    }


}
