// Stand-in for the Kotlin plug-in's KtDeclarationImpl: a declaration node with its modifier list and name token.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.kotlin.lexer.KtModifierKeywordToken;
import org.jetbrains.kotlin.lexer.KtTokens;
import org.jetbrains.kotlin.name.FqName;

public abstract class KtDeclarationImpl extends KtExpressionImpl implements KtDeclaration {
    protected KtDeclarationImpl(com.intellij.lang.ASTNode node) { super(node); }

    @Override public KtModifierList getModifierList() { return findChildByClass(KtModifierList.class); }

    protected KtModifierList getOrCreateModifierList() {
        KtModifierList list = getModifierList();
        if (list != null) return list;
        list = (KtModifierList) KtElementImpl.node(org.jetbrains.kotlin.KtNodeTypes.MODIFIER_LIST);
        insertChild(0, list);
        return list;
    }

    @Override public boolean hasModifier(KtModifierKeywordToken modifier) {
        KtModifierList list = getModifierList();
        return list != null && list.hasModifier(modifier);
    }
    @Override public void addModifier(KtModifierKeywordToken modifier) { getOrCreateModifierList().addModifier(modifier); }
    @Override public void removeModifier(KtModifierKeywordToken modifier) {
        KtModifierList list = getModifierList();
        if (list != null) list.removeModifier(modifier);
    }
    @Override public KtAnnotationEntry addAnnotationEntry(KtAnnotationEntry annotationEntry) {
        return getOrCreateModifierList().addAnnotationEntry(annotationEntry);
    }

    public PsiElement getNameIdentifier() {
        for (PsiElement child : childList()) if (KtElementImpl.isToken(child, KtTokens.IDENTIFIER)) return child;
        return null;
    }

    public String getName() {
        PsiElement id = getNameIdentifier();
        return id == null ? null : KtPsiUtil.unquoteIdentifier(id.getText());
    }

    public PsiElement setName(String name) {
        PsiElement id = getNameIdentifier();
        if (id != null) id.replace(KtElementImpl.leaf(KtTokens.IDENTIFIER, name));
        return this;
    }

    /** The dotted name through the enclosing classes and the file's package. */
    public FqName getFqName() {
        String name = getName();
        if (name == null) return null;
        for (PsiElement p = getParent(); p != null; p = p.getParent()) {
            if (p instanceof KtClassOrObject c) {
                FqName outer = c.getFqName();
                return outer == null ? null : outer.child(org.jetbrains.kotlin.name.Name.identifier(name));
            }
            if (p instanceof KtDeclarationWithBody) return null;
            if (p instanceof KtFile f) return f.getPackageFqName().child(org.jetbrains.kotlin.name.Name.identifier(name));
        }
        return null;
    }
}
