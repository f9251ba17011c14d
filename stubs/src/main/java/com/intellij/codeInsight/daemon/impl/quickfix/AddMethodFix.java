// Stand-in for the IntelliJ Platform's AddMethodFix: adds a method (a prototype's copy) to a class.
package com.intellij.codeInsight.daemon.impl.quickfix;

import com.intellij.modcommand.ActionContext;
import com.intellij.modcommand.ModPsiUpdater;
import com.intellij.modcommand.PsiUpdateModCommandAction;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;

public class AddMethodFix extends PsiUpdateModCommandAction<PsiClass> {
    private final PsiMethod methodPrototype;

    public AddMethodFix(PsiMethod methodPrototype, PsiClass implClass) {
        super(implClass);
        this.methodPrototype = methodPrototype;
    }

    @Override
    public String getFamilyName() {
        return "Add method";
    }

    @Override
    protected void invoke(ActionContext context, PsiClass psiClass, ModPsiUpdater updater) {
        if (psiClass.findMethodBySignature(methodPrototype, false) != null) return;
        psiClass.add(methodPrototype.copy());
    }
}
