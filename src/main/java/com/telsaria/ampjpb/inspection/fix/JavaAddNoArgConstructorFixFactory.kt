/*
 * Builds the Java no-arg constructor fix for a class, adapted to a LocalQuickFix with invocation
 * listeners attached.
 */
package com.telsaria.ampjpb.inspection.fix

import com.telsaria.ampintellij.asQuickFix
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.psi.PsiClass

class JavaAddNoArgConstructorFixFactory : AddNoArgConstructorFixFactory {
    override fun createFix(targetClass: PsiClass): LocalQuickFix {
        return JavaAddConstructorFix(targetClass).asQuickFix().withInvocationListeners()
    }
}
