// Stand-in for the IntelliJ Platform's JavaCodeFragment: a piece of Java code resolved in a context, with a visibility filter.
package com.intellij.psi;

public interface JavaCodeFragment extends PsiFile, PsiImportHolder {
    VisibilityChecker getVisibilityChecker();

    void setVisibilityChecker(VisibilityChecker checker);

    /** Names are resolved in this scope instead of the context's. */
    void forceResolveScope(com.intellij.psi.search.GlobalSearchScope scope);

    com.intellij.psi.search.GlobalSearchScope getForcedResolveScope();

    /** Adds imports, written as comma-separated qualified names, that names in the fragment resolve through. */
    void addImportsFromString(String imports);

    String importsToString();

    interface VisibilityChecker {
        enum Visibility {
            VISIBLE, NOT_VISIBLE, DEFAULT_VISIBILITY
        }

        Visibility isDeclarationVisible(PsiElement declaration, PsiElement place);

        VisibilityChecker EVERYTHING_VISIBLE = (declaration, place) -> Visibility.VISIBLE;
        VisibilityChecker PROJECT_SCOPE_VISIBLE = (declaration, place) -> Visibility.DEFAULT_VISIBILITY;
    }
}
