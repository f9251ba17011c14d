// Stand-in for the IntelliJ Platform's ElementClassFilter: accepts elements of one PSI class.
package com.intellij.psi.scope;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiVariable;
import com.intellij.psi.filters.ElementFilter;

public class ElementClassFilter implements ElementFilter {
    public static final ElementClassFilter VARIABLE = new ElementClassFilter(PsiVariable.class);
    public static final ElementClassFilter FIELD = new ElementClassFilter(PsiField.class);
    public static final ElementClassFilter METHOD = new ElementClassFilter(PsiMethod.class);
    public static final ElementClassFilter CLASS = new ElementClassFilter(PsiClass.class);

    private final Class<?> filterClass;

    public ElementClassFilter(Class<?> filterClass) {
        this.filterClass = filterClass;
    }

    @Override
    public boolean isAcceptable(Object element, PsiElement context) {
        return filterClass.isInstance(element);
    }

    @Override
    public boolean isClassAcceptable(Class<?> hintClass) {
        return filterClass.isAssignableFrom(hintClass);
    }
}
