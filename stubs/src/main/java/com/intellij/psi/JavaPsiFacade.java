// Stand-in for the IntelliJ Platform's JavaPsiFacade: finds Java classes and packages of the project by name.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

public abstract class JavaPsiFacade {
    public static JavaPsiFacade getInstance(Project project) {
        return com.intellij.psi.impl.PsiServices.get(project, JavaPsiFacade.class, com.intellij.psi.impl.JavaPsiFacadeImpl::new);
    }

    public static PsiElementFactory getElementFactory(Project project) {
        return getInstance(project).getElementFactory();
    }

    public abstract PsiClass findClass(String qualifiedName, GlobalSearchScope scope);

    public abstract PsiClass[] findClasses(String qualifiedName, GlobalSearchScope scope);

    public boolean hasClass(String qualifiedName, GlobalSearchScope scope) {
        return findClass(qualifiedName, scope) != null;
    }

    public abstract PsiPackage findPackage(String qualifiedName);

    public abstract PsiElementFactory getElementFactory();

    public abstract Project getProject();

    public PsiConstantEvaluationHelper getConstantEvaluationHelper() {
        return new PsiConstantEvaluationHelper();
    }

    public PsiParserFacade getParserFacade() {
        return PsiParserFacade.getInstance(getProject());
    }
}
