/*
 * Moves an editor caret to a place inside a class where a new member can be inserted. Both methods
 * collect only the class's own methods and fields, whose parent is the class itself, so members of
 * nested classes are ignored. The caret is placed right after a chosen member, or just past the
 * class's opening brace when there is none.
 */
package com.telsaria.ampjpb.action.insight;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

public class LiveTemplatePositionUtils {

    /**
     * Picks the last collected member whose first child starts before the caret, and places the
     * caret after it.
     */
    public static void moveToOptimalPosition(@NotNull Editor editor, PsiClass targetClass) {
        int offset = editor.getCaretModel().getOffset();
        PsiElement[] members = PsiTreeUtil.collectElements(targetClass,
                element -> (element instanceof PsiMethod || element instanceof PsiField) && element.getParent().isEquivalentTo(targetClass));

        PsiElement addAfter = null;
        for (PsiElement member : members) {
            if (member.getFirstChild().getTextOffset() < offset) {
                addAfter = member;
            }
        }

        if (addAfter != null) {
            // The end is taken as the first child's offset plus the member's whole text length.
            editor.getCaretModel().moveToOffset(addAfter.getFirstChild().getTextOffset() + addAfter.getTextLength());
        } else if (targetClass.getLBrace() != null) {
            editor.getCaretModel().moveToOffset(targetClass.getLBrace().getTextOffset() + 1);
        }
    }

    public static void moveToLastMember(Editor editor, PsiClass targetClass) {
        PsiElement[] members = PsiTreeUtil.collectElements(targetClass,
                element -> (element instanceof PsiMethod || element instanceof PsiField) && element.getParent().isEquivalentTo(targetClass));

        // An empty class falls through to the position just after its opening brace.
        PsiElement addAfter = members.length != 0 ? members[members.length - 1] : null;
        if (addAfter != null) {
            editor.getCaretModel().moveToOffset(addAfter.getFirstChild().getTextOffset() + addAfter.getTextLength());
        } else if (targetClass.getLBrace() != null) {
            editor.getCaretModel().moveToOffset(targetClass.getLBrace().getTextOffset() + 1);
        }
    }
}
