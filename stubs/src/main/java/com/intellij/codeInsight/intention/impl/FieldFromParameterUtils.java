// Stand-in for the IntelliJ Platform's FieldFromParameterUtils: makes a constructor parameter into a field assigned from it.
package com.intellij.codeInsight.intention.impl;

import com.intellij.openapi.project.Project;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiCodeBlock;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementFactory;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiStatement;
import com.intellij.psi.PsiType;

public final class FieldFromParameterUtils {
    private FieldFromParameterUtils() {
    }

    public static PsiType getSubstitutedType(PsiParameter parameter) {
        return parameter.getType();
    }

    /** Whether a field of the parameter's name can be added: the class has none yet and the method has a body. */
    public static boolean isAvailable(PsiParameter parameter, PsiType type, PsiClass targetClass, boolean isStatic) {
        if (targetClass == null || type == null || parameter.getName() == null) return false;
        PsiElement scope = parameter.getDeclarationScope();
        return scope instanceof PsiMethod && ((PsiMethod) scope).getBody() != null
                && targetClass.findFieldByName(parameter.getName(), false) == null;
    }

    /** Adds the field to the class and "this.name = parameter;" to the method; returns the assignment. */
    public static PsiElement createFieldAndAddAssignment(Project project, PsiClass targetClass, PsiMethod method, PsiParameter parameter,
                                                        PsiType type, String fieldName, boolean isStatic, boolean isFinal) {
        PsiCodeBlock body = method.getBody();
        if (body == null) return null;
        PsiElementFactory factory = JavaPsiFacade.getElementFactory(project);
        String modifiers = "private " + (isStatic ? "static " : "") + (isFinal ? "final " : "");
        PsiField field = factory.createFieldFromText(modifiers + type.getCanonicalText() + " " + fieldName + ";", targetClass);
        PsiField[] fields = targetClass.getFields();
        if (fields.length > 0) targetClass.addAfter(field, fields[fields.length - 1]);
        else targetClass.add(field);
        String qualifier = isStatic ? targetClass.getName() + "." : "this.";
        PsiStatement assignment = factory.createStatementFromText(qualifier + fieldName + " = " + parameter.getName() + ";", method);
        // The assignment is always added as the last statement here. The IntelliJ Platform puts it
        // near the start of the body, after any super(...) or this(...) call.
        return body.add(assignment);
    }
}
