// Stand-in for the IntelliJ Platform's JavaCodeFragmentFactory: Java types and references given as text.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.source.JavaCodeFragmentImpl;

public class JavaCodeFragmentFactory {
    public static final int ALLOW_VOID = 0x01;
    public static final int ALLOW_ELLIPSIS = 0x02;
    public static final int ALLOW_DISJUNCTION = 0x04;
    public static final int ALLOW_INTERSECTION = 0x08;

    private final Project project;

    public JavaCodeFragmentFactory(Project project) {
        this.project = project;
    }

    public static JavaCodeFragmentFactory getInstance(Project project) {
        return com.intellij.psi.impl.PsiServices.get(project, JavaCodeFragmentFactory.class, JavaCodeFragmentFactory::new);
    }

    public PsiTypeCodeFragment createTypeCodeFragment(String text, PsiElement context, boolean isPhysical) {
        return createTypeCodeFragment(text, context, isPhysical, 0);
    }

    public PsiTypeCodeFragment createTypeCodeFragment(String text, PsiElement context, boolean isPhysical, int flags) {
        // isPhysical and every flag except ALLOW_VOID are ignored here, while the platform honours
        // them, such as ALLOW_ELLIPSIS.
        return new JavaCodeFragmentImpl(project, "fragment.java", text, context, true, (flags & ALLOW_VOID) != 0, true);
    }

    public PsiJavaCodeReferenceCodeFragment createReferenceCodeFragment(String text, PsiElement context, boolean isPhysical,
                                                                       boolean isClassesAccepted) {
        return new JavaCodeFragmentImpl(project, "fragment.java", text, context, false, false, isClassesAccepted);
    }
}
