// Stand-in for the IntelliJ Platform's PsiParameterList.
package com.intellij.psi;

public interface PsiParameterList extends PsiElement {
    PsiParameter[] getParameters();

    default int getParametersCount() {
        return getParameters().length;
    }

    default boolean isEmpty() {
        return getParametersCount() == 0;
    }

    default PsiParameter getParameter(int index) {
        PsiParameter[] parameters = getParameters();
        return index >= 0 && index < parameters.length ? parameters[index] : null;
    }

    default int getParameterIndex(PsiParameter parameter) {
        PsiParameter[] parameters = getParameters();
        for (int i = 0; i < parameters.length; i++) {
            if (parameters[i].equals(parameter)) return i;
        }
        return -1;
    }
}
