/*
 * Describes a class that already exists. Every value is computed once at construction from the
 * given PsiClass.
 */
package com.telsaria.ampsbb.ui.create.clazz

import com.telsaria.ampjpb.model.SourceLanguage
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer

class ExistingClassInfo(psiClass: PsiClass) : ClassInfo {
    private val pointer: SmartPsiElementPointer<PsiClass> = psiClass.createSmartPointer()

    /**
     * Read once here, so this value does not follow later changes to the pointer.
     */
    val psiClass: PsiClass? = pointer.element

    override val className: String? = psiClass.name

    override val psiDirectory: PsiDirectory? = psiClass.containingFile?.containingDirectory

    override val sourceLanguage: SourceLanguage = SourceLanguage.from(psiClass)
}
