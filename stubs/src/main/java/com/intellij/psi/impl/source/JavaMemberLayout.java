// Part of the PSI stand-in: line breaks and indentation around a member added to a class body, then the Java formatter's layout.
package com.intellij.psi.impl.source;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.tree.LeafElement;

final class JavaMemberLayout {
    private JavaMemberLayout() {
    }

    private static String indentBefore(PsiElement element) {
        PsiElement prev = element.getPrevSibling();
        if (prev instanceof PsiWhiteSpace) {
            String text = prev.getText();
            int newline = text.lastIndexOf('\n');
            if (newline >= 0) return text.substring(newline + 1);
        }
        return null;
    }

    static String memberIndent(PsiClass aClass) {
        for (PsiElement child = aClass.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof PsiMember) {
                String indent = indentBefore(child);
                if (indent != null) return indent;
            }
        }
        String own = indentBefore(aClass);
        return (own == null ? "" : own) + "    ";
    }

    /** The indentation of the line a member starts on where it is now ("" for one made from text). */
    static String baseIndent(PsiElement member) {
        ASTNode node = member.getNode();
        return node == null || node.getTreeParent() == null ? "" : com.intellij.psi.impl.source.tree.SharedImplUtil.lineIndent(node);
    }

    /** The member's own lines move with it: their indentation relative to its first line stays. */
    private static void reindent(ASTNode node, String base, String indent) {
        if (base.equals(indent)) return;
        for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
            if (child.getFirstChildNode() != null) {
                reindent(child, base, indent);
            } else if (child instanceof PsiWhiteSpace && child.getText().indexOf('\n') >= 0) {
                String text = child.getText();
                int lineStart = text.lastIndexOf('\n') + 1;
                String tail = text.substring(lineStart);
                if (tail.startsWith(base)) ((LeafElement) child).rawReplaceWithText(text.substring(0, lineStart) + indent + tail.substring(base.length()));
            }
        }
    }

    static void separate(PsiElement added, String indent, String base) {
        reindent(added.getNode(), base, indent);
        ASTNode node = added.getNode();
        ASTNode parent = node.getTreeParent();
        ASTNode prev = node.getTreePrev();
        boolean afterBrace = prev != null && prev.getText().equals("{")
                || prev instanceof PsiWhiteSpace && prev.getTreePrev() != null && prev.getTreePrev().getText().equals("{");
        // One blank line goes before every member that does not follow the opening brace directly,
        // whether it is a field or a method. IntelliJ takes the number of blank lines around
        // fields and methods from code style settings.
        String before = (afterBrace ? "\n" : "\n\n") + indent;
        if (prev instanceof PsiWhiteSpace) ((LeafElement) prev).rawReplaceWithText(before);
        else parent.addChild(ASTFactory.whitespace(before), node);
        ASTNode next = node.getTreeNext();
        // The closing brace is put a fixed four characters left of the members, while IntelliJ
        // takes indentation from code style settings.
        String outer = indent.length() >= 4 ? indent.substring(4) : "";
        if (next == null) {
            com.intellij.psi.impl.source.tree.SharedImplUtil.layOut(node);
            return;
        }
        if (next instanceof PsiWhiteSpace) {
            if (!next.getText().contains("\n")) ((LeafElement) next).rawReplaceWithText("\n" + (next.getTreeNext() != null
                    && next.getTreeNext().getText().equals("}") ? outer : indent));
        } else {
            parent.addChild(ASTFactory.whitespace("\n" + (next.getText().equals("}") ? outer : indent)), next);
        }
        com.intellij.psi.impl.source.tree.SharedImplUtil.layOut(node);
    }
}
