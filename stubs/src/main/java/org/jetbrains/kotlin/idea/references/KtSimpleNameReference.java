// Stand-in for the Kotlin plug-in's KtSimpleNameReference: a name that refers to a declaration in scope.
package org.jetbrains.kotlin.idea.references;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveResult;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.kotlin.psi.KtNameReferenceExpression;
import org.jetbrains.kotlin.psi.KtNamedDeclaration;
import org.jetbrains.kotlin.psi.KtPsiFactory;
import org.jetbrains.kotlin.psi.KtSimpleNameExpression;

public class KtSimpleNameReference implements KtReference {
    public enum ShorteningMode { NO_SHORTENING, DELAYED_SHORTENING, FORCED_SHORTENING }

    private final KtSimpleNameExpression expression;

    public KtSimpleNameReference(KtSimpleNameExpression expression) { this.expression = expression; }

    @Override public KtSimpleNameExpression getElement() { return expression; }

    /** Named declarations among the parts of the enclosing elements, the nearest scope first. */
    @Override public ResolveResult[] multiResolve(boolean incompleteCode) {
        List<ResolveResult> results = new ArrayList<>();
        String name = expression.getReferencedName();
        // Matching uses the name text alone and looks at most two levels below each enclosing
        // element, while the real reference resolves through Kotlin analysis, so imports, other
        // files and overloads are not taken into account here.
        for (PsiElement scope = expression.getParent(); scope != null && results.isEmpty(); scope = scope.getParent()) {
            collect(scope, name, results, 2);
            if (scope instanceof com.intellij.psi.PsiFile) break;
        }
        return results.toArray(new ResolveResult[0]);
    }

    private static void collect(PsiElement scope, String name, List<ResolveResult> results, int depth) {
        for (PsiElement child : scope.getChildren()) {
            if (child instanceof KtNamedDeclaration d && name.equals(d.getName())) {
                results.add(new ResolveResult() {
                    @Override public PsiElement getElement() { return d; }
                    @Override public boolean isValidResult() { return true; }
                });
            } else if (depth > 0 && !(child instanceof KtNamedDeclaration)) {
                collect(child, name, results, depth - 1);
            }
        }
    }

    @Override public PsiElement resolve() {
        ResolveResult[] results = multiResolve(false);
        return results.length == 1 ? results[0].getElement() : null;
    }

    @Override public com.intellij.openapi.util.TextRange getRangeInElement() { return new com.intellij.openapi.util.TextRange(0, expression.getTextLength()); }

    @Override public String getCanonicalText() { return expression.getReferencedName(); }

    @Override public PsiElement handleElementRename(String newElementName) {
        return expression.replace(new KtPsiFactory(expression.getProject()).createExpression(newElementName));
    }

    @Override public PsiElement bindToElement(PsiElement element) { return bindToElement(element, ShorteningMode.DELAYED_SHORTENING); }

    /** Points the name at the element: it is written as the element's name. */
    public PsiElement bindToElement(PsiElement element, ShorteningMode mode) {
        // The mode is ignored and only the short name is written, while the real reference can
        // write a qualified name and then shorten it or add an import.
        if (!(element instanceof PsiNamedElement named) || named.getName() == null) return expression;
        return handleElementRename(named.getName());
    }

    @Override public boolean isReferenceTo(PsiElement element) { return element != null && element == resolve(); }
    @Override public boolean isSoft() { return false; }
}
