// Stand-in for the Kotlin plug-in's KtClassBody: the braces of a class and the declarations between them.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.kotlin.lexer.KtTokens;

public class KtClassBody extends KtElementImpl implements KtDeclarationContainer {
    public KtClassBody(com.intellij.lang.ASTNode node) { super(node); }

    @Override public List<KtDeclaration> getDeclarations() { return findChildrenByClass(KtDeclaration.class); }

    public PsiElement getLBrace() {
        for (PsiElement child : childList()) if (KtElementImpl.isToken(child, KtTokens.LBRACE)) return child;
        return null;
    }

    public PsiElement getRBrace() {
        PsiElement result = null;
        for (PsiElement child : childList()) if (KtElementImpl.isToken(child, KtTokens.RBRACE)) result = child;
        return result;
    }

    public List<KtProperty> getProperties() { return findChildrenByClass(KtProperty.class); }
    public List<KtNamedFunction> getFunctions() { return findChildrenByClass(KtNamedFunction.class); }
    public List<KtSecondaryConstructor> getSecondaryConstructors() { return findChildrenByClass(KtSecondaryConstructor.class); }

    public List<KtObjectDeclaration> getAllCompanionObjects() {
        List<KtObjectDeclaration> result = new ArrayList<>();
        for (KtObjectDeclaration o : findChildrenByClass(KtObjectDeclaration.class)) if (o.isCompanion()) result.add(o);
        return result;
    }
}
