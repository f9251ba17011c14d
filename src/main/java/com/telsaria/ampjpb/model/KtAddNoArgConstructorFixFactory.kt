/*
 * Creates the Kotlin no-arg constructor quick fix; targetClass is ignored and each call returns a
 * new fix.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampjpb.inspection.fix.AddNoArgConstructorFixFactory
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.psi.PsiClass

class KtAddNoArgConstructorFixFactory : AddNoArgConstructorFixFactory {
    override fun createFix(targetClass: PsiClass): LocalQuickFix {
        return KtAddNoArgConstructorFix()
    }
}
