// Stand-in for the IntelliJ Platform's JavaCodeFragment: a piece of Java code resolved in a context, with a visibility filter.
package com.intellij.psi;

public interface JavaCodeFragment extends PsiFile, PsiImportHolder {
    VisibilityChecker getVisibilityChecker();

    void setVisibilityChecker(VisibilityChecker checker);

    interface VisibilityChecker {
        enum Visibility {
            VISIBLE, NOT_VISIBLE, DEFAULT_VISIBILITY
        }

        Visibility isDeclarationVisible(PsiElement declaration, PsiElement place);

        VisibilityChecker EVERYTHING_VISIBLE = (declaration, place) -> Visibility.VISIBLE;
        VisibilityChecker PROJECT_SCOPE_VISIBLE = (declaration, place) -> Visibility.DEFAULT_VISIBILITY;
    }
}
