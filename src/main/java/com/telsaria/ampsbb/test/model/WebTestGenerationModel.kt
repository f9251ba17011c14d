/*
 * Input for web test generation: class info, a context provider and the classes under test, held
 * through smart pointers.
 */
package com.telsaria.ampsbb.test.model

import com.telsaria.ampsbb.test.context.TestContextProvider
import com.telsaria.ampsbb.ui.create.clazz.ClassInfo
import com.intellij.psi.PsiClass
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer

class WebTestGenerationModel(
    val classInfo: ClassInfo,
    val testContext: TestContextProvider<*>,
    testedClasses: List<PsiClass>
) {

    private val testedClassesPointers: List<SmartPsiElementPointer<PsiClass>> = testedClasses.map { it.createSmartPointer() }

    /**
     * Computed once at construction, so later PSI changes are not reflected; pointers that do not
     * resolve are skipped.
     */
    val testedClasses: List<PsiClass> = testedClassesPointers.mapNotNull { it.element }
}
