/*
 * Candidate for autowiring, either a class or a method. Each variant exposes its PSI element
 * through a property delegated to smartPointer().
 */
package com.telsaria.ampsbb.bean.navigation.injection

import com.telsaria.ampjpb.util.smartPointer
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod

sealed interface AutowiringCandidate {
    class Class(psiClass: PsiClass) : AutowiringCandidate {
        val psiClass: PsiClass by psiClass.smartPointer()
    }

    class Method(psiMethod: PsiMethod) : AutowiringCandidate {
        val psiMethod: PsiMethod by psiMethod.smartPointer()
    }
}
