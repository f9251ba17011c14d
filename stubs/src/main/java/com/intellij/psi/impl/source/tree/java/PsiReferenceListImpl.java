// Stand-in for the IntelliJ Platform's PsiReferenceListImpl: extends, implements, throws or bound list.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.lang.ASTFactory;
import com.intellij.psi.JavaTokenType;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.PsiReferenceList;
import com.intellij.psi.impl.source.PsiClassReferenceType;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

public class PsiReferenceListImpl extends JavaCompositePsi implements PsiReferenceList {
    public PsiReferenceListImpl(IElementType type) {
        super(type);
    }

    @Override
    public PsiJavaCodeReferenceElement[] getReferenceElements() {
        return childArray(PsiJavaCodeReferenceElement.class);
    }

    @Override
    public PsiClassType[] getReferencedTypes() {
        List<PsiClassType> result = new ArrayList<>();
        for (PsiJavaCodeReferenceElement reference : getReferenceElements()) result.add(new PsiClassReferenceType(reference));
        return result.toArray(PsiClassType.EMPTY_ARRAY);
    }

    /** A reference goes last; the keyword comes first when the list was empty. */
    @Override
    public PsiElement add(PsiElement element) {
        if (!(element instanceof PsiJavaCodeReferenceElement)) return super.add(element);
        boolean empty = getReferenceElements().length == 0;
        if (empty && getFirstChildNode() == null) {
            String keyword = getElementType() == JavaElementType.IMPLEMENTS_LIST ? "implements"
                    : getElementType() == JavaElementType.THROWS_LIST ? "throws" : "extends";
            addChild(ASTFactory.leaf(JavaTokenType.KEYWORD, keyword));
            addChild(ASTFactory.whitespace(" "));
            if (getTreePrev() != null && !getTreePrev().getText().endsWith(" ")) {
                getTreeParent().addChild(ASTFactory.whitespace(" "), this);
            }
        }
        if (!empty) {
            addChild(ASTFactory.leaf(JavaTokenType.COMMA, ","));
            addChild(ASTFactory.whitespace(" "));
        }
        PsiElement added = super.add(element);
        if (getTreeNext() != null && !getTreeNext().getText().isBlank()) {
            getTreeParent().addChild(ASTFactory.whitespace(" "), getTreeNext());
        }
        return added;
    }
}
