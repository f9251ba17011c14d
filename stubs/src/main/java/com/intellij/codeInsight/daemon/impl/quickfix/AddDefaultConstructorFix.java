// Stand-in for the IntelliJ Platform's AddDefaultConstructorFix: adds a constructor without parameters to a class.
package com.intellij.codeInsight.daemon.impl.quickfix;

import com.intellij.modcommand.ActionContext;
import com.intellij.modcommand.ModPsiUpdater;
import com.intellij.modcommand.PsiUpdateModCommandAction;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;

public class AddDefaultConstructorFix extends PsiUpdateModCommandAction<PsiClass> {
    public AddDefaultConstructorFix(PsiClass psiClass) {
        super(psiClass);
    }

    @Override
    public String getFamilyName() {
        return "Add default constructor";
    }

    @Override
    protected void invoke(ActionContext context, PsiClass psiClass, ModPsiUpdater updater) {
        for (PsiMethod constructor : psiClass.getConstructors()) {
            if (constructor.getParameterList().isEmpty()) return;
        }
        PsiMethod constructor = JavaPsiFacade.getElementFactory(psiClass.getProject()).createConstructor(psiClass.getName());
        PsiMethod[] constructors = psiClass.getConstructors();
        if (constructors.length > 0) psiClass.addBefore(constructor, constructors[0]);
        else psiClass.add(constructor);
    }
}
