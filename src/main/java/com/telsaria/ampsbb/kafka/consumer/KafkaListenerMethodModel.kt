/*
 * Holds a consumer method's topic names together with a smart pointer to the method, which can be
 * resolved after later PSI changes.
 */
package com.telsaria.ampsbb.kafka.consumer

import com.intellij.psi.PsiMethod
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer

class KafkaListenerMethodModel(
    psiMethod: PsiMethod,
    val topics: List<String>
) {
    val methodPointer: SmartPsiElementPointer<PsiMethod> = psiMethod.createSmartPointer()
}
