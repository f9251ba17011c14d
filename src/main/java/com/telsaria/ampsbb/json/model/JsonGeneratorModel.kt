/*
 * Bundles a class with generator settings and an optional attribute tree. The class is held as a
 * smart pointer so it can still be restored after the PSI changes.
 */
package com.telsaria.ampsbb.json.model

import com.intellij.psi.PsiClass
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer

class JsonGeneratorModel(
    psiClass: PsiClass,
    val settings: JsonGeneratorSettings = JsonGeneratorSettings.DEFAULT,
    val attributesHierarchy: List<AttributeHierarchy>? = null
) {
    val psiClassPointer: SmartPsiElementPointer<PsiClass> = psiClass.createSmartPointer()
}
