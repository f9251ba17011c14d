// Stand-in for the IntelliJ Platform's PsiDocCommentImpl: a Java doc comment, the first child of the declaration it documents.
package com.intellij.psi.impl.source.javadoc;

import com.intellij.psi.JavaTokenType;
import com.intellij.psi.PsiDocCommentBase;
import com.intellij.psi.PsiDocCommentOwner;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.PsiCommentImpl;

public class PsiDocCommentImpl extends PsiCommentImpl implements PsiDocCommentBase {
    public PsiDocCommentImpl(CharSequence text) {
        super(JavaTokenType.DOC_COMMENT, text);
    }

    @Override
    public PsiElement getOwner() {
        return getParent() instanceof PsiDocCommentOwner ? getParent() : null;
    }
}
