/*
 * Carries what a delegate service is built from: class details, the repository, a field name and
 * the chosen methods, held as smart pointers so they survive PSI changes.
 */
package com.telsaria.ampsbb.service

import com.telsaria.ampsbb.ui.create.clazz.ClassInfo
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.SmartPsiElementPointer

data class ServiceInfo(
    val classInfo: ClassInfo,
    val repositoryClass: SmartPsiElementPointer<PsiClass>,
    val fieldName: String,
    val methods: List<SmartPsiElementPointer<PsiMethod>>,
)
