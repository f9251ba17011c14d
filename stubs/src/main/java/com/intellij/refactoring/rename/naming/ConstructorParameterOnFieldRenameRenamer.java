// Stand-in for the IntelliJ Platform's ConstructorParameterOnFieldRenameRenamer: constructor parameters named like a renamed
// field get its new name.
package com.intellij.refactoring.rename.naming;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameter;

public class ConstructorParameterOnFieldRenameRenamer extends AutomaticRenamer {
    public ConstructorParameterOnFieldRenameRenamer(PsiElement element, String newName) {
        if (!(element instanceof PsiField)) return;
        PsiField field = (PsiField) element;
        PsiClass aClass = field.getContainingClass();
        if (aClass == null) return;
        for (PsiMethod constructor : aClass.getConstructors()) {
            for (PsiParameter parameter : constructor.getParameterList().getParameters()) {
                if (field.getName().equals(parameter.getName())) {
                    myElements.add(parameter);
                    setRename(parameter, newName);
                }
            }
        }
    }

    @Override
    public String getDialogTitle() {
        return "Rename Constructor Parameters";
    }

    @Override
    public String entityName() {
        return "Parameter";
    }
}
