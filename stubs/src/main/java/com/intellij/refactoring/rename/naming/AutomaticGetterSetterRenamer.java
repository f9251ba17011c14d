// Stand-in for the IntelliJ Platform's AutomaticGetterSetterRenamer: a renamed field's getter and setter get the new name.
package com.intellij.refactoring.rename.naming;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.util.PropertyUtilBase;

public class AutomaticGetterSetterRenamer extends AutomaticRenamer {
    public AutomaticGetterSetterRenamer(PsiElement element, String newName) {
        if (!(element instanceof PsiField) || ((PsiField) element).getContainingClass() == null) return;
        PsiField field = (PsiField) element;
        PsiClass aClass = field.getContainingClass();
        String property = PropertyUtilBase.suggestPropertyName(field);
        boolean isStatic = field.hasModifierProperty(PsiModifier.STATIC);
        PsiMethod getter = PropertyUtilBase.findPropertyGetter(aClass, property, isStatic, false);
        PsiMethod setter = PropertyUtilBase.findPropertySetter(aClass, property, isStatic, false);
        if (getter != null) {
            myElements.add(getter);
            setRename(getter, PropertyUtilBase.suggestGetterName(newName, field.getType(), getter.getName()));
        }
        if (setter != null) {
            myElements.add(setter);
            setRename(setter, PropertyUtilBase.suggestSetterName(newName));
        }
    }

    @Override
    public String getDialogTitle() {
        return "Rename Accessors";
    }

    @Override
    public String entityName() {
        return "Accessor";
    }
}
