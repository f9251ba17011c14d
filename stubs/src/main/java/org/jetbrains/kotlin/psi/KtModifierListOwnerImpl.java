// Stand-in for the Kotlin plug-in's modifier-list owners that are not declarations (type references, type projections).
package org.jetbrains.kotlin.psi;

import org.jetbrains.kotlin.lexer.KtModifierKeywordToken;

public abstract class KtModifierListOwnerImpl extends KtElementImpl implements KtModifierListOwner {
    protected KtModifierListOwnerImpl(com.intellij.lang.ASTNode node) { super(node); }

    @Override public KtModifierList getModifierList() { return findChildByClass(KtModifierList.class); }
    @Override public boolean hasModifier(KtModifierKeywordToken modifier) { KtModifierList l = getModifierList(); return l != null && l.hasModifier(modifier); }
    @Override public void addModifier(KtModifierKeywordToken modifier) { modifierList().addModifier(modifier); }
    @Override public void removeModifier(KtModifierKeywordToken modifier) { KtModifierList l = getModifierList(); if (l != null) l.removeModifier(modifier); }
    @Override public KtAnnotationEntry addAnnotationEntry(KtAnnotationEntry entry) { return modifierList().addAnnotationEntry(entry); }

    private KtModifierList modifierList() {
        KtModifierList list = getModifierList();
        if (list == null) {
            list = (KtModifierList) KtElementImpl.node(org.jetbrains.kotlin.KtNodeTypes.MODIFIER_LIST);
            insertChild(0, list);
        }
        return list;
    }
}
