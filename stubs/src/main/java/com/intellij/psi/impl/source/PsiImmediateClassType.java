// Stand-in for the IntelliJ Platform's PsiImmediateClassType: a class type made from a class (and its type arguments).
package com.intellij.psi.impl.source;

import com.intellij.openapi.project.Project;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiSubstitutor;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeParameter;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

public class PsiImmediateClassType extends PsiClassType {
    private final PsiClass aClass;
    private final String qualifiedName;
    private final Project project;
    private final PsiType[] parameters;

    public PsiImmediateClassType(PsiClass aClass, PsiSubstitutor substitutor) {
        this.aClass = aClass;
        this.qualifiedName = aClass.getQualifiedName() != null ? aClass.getQualifiedName() : aClass.getName();
        this.project = aClass.getProject();
        List<PsiType> arguments = new ArrayList<>();
        for (PsiTypeParameter parameter : aClass.getTypeParameters()) {
            PsiType argument = substitutor.substitute(parameter);
            if (argument != null) arguments.add(argument);
        }
        this.parameters = arguments.toArray(PsiType.EMPTY_ARRAY);
    }

    public PsiImmediateClassType(PsiClass aClass, PsiType[] parameters) {
        this.aClass = aClass;
        this.qualifiedName = aClass.getQualifiedName() != null ? aClass.getQualifiedName() : aClass.getName();
        this.project = aClass.getProject();
        this.parameters = parameters;
    }

    /** A class type by name, resolved when asked (the class may not be in the project). */
    public PsiImmediateClassType(String qualifiedName, Project project) {
        this(qualifiedName, project, PsiType.EMPTY_ARRAY);
    }

    public PsiImmediateClassType(String qualifiedName, Project project, PsiType[] parameters) {
        this.aClass = null;
        this.qualifiedName = qualifiedName;
        this.project = project;
        this.parameters = parameters;
    }

    @Override
    public PsiClass resolve() {
        if (aClass != null) return aClass;
        return project == null ? null : JavaPsiFacade.getInstance(project).findClass(qualifiedName, GlobalSearchScope.allScope(project));
    }

    @Override
    public String getClassName() {
        return qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
    }

    @Override
    public PsiType[] getParameters() {
        return parameters;
    }

    @Override
    public PsiClassType rawType() {
        return aClass != null ? new PsiImmediateClassType(aClass, PsiType.EMPTY_ARRAY) : new PsiImmediateClassType(qualifiedName, project);
    }

    @Override
    public String getPresentableText() {
        return getClassName() + arguments(false);
    }

    @Override
    public String getCanonicalText() {
        return qualifiedName + arguments(true);
    }

    private String arguments(boolean canonical) {
        if (parameters.length == 0) return "";
        StringJoiner joiner = new StringJoiner(canonical ? "," : ", ", "<", ">");
        for (PsiType parameter : parameters) joiner.add(canonical ? parameter.getCanonicalText() : parameter.getPresentableText());
        return joiner.toString();
    }

    @Override
    public GlobalSearchScope getResolveScope() {
        return project == null ? null : GlobalSearchScope.allScope(project);
    }
}
