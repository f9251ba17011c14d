// Part of the YAML stand-in: edits of a YAML tree made from texts that the served parser reads, indented to fit.
package org.jetbrains.yaml.psi.impl;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.yaml.YAMLElementGenerator;
import org.jetbrains.yaml.YAMLTokenTypes;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLValue;

final class YAMLEdits {
    private YAMLEdits() {
    }

    static int column(PsiElement element) {
        int offset = element.getTextRange().getStartOffset();
        PsiElement file = element.getContainingFile();
        if (file == null) return 0;
        String text = file.getText();
        return offset - (text.lastIndexOf('\n', offset - 1) + 1);
    }

    /** The element's text with its lines after the first moved from its own column to the given one. */
    static String reindent(PsiElement element, int to) {
        int from = column(element);
        String[] lines = element.getText().split("\n", -1);
        StringBuilder out = new StringBuilder(lines[0]);
        for (int i = 1; i < lines.length; i++) {
            String line = lines[i];
            int strip = 0;
            while (strip < from && strip < line.length() && line.charAt(strip) == ' ') strip++;
            out.append('\n');
            if (!line.isBlank()) out.append(" ".repeat(to)).append(line.substring(strip));
        }
        return out.toString();
    }

    /** The top mapping of a text placed at the column (the parser reads an indented block as well). */
    static YAMLMapping mappingAt(PsiElement context, String text, int column) {
        YAMLValue top = YAMLElementGenerator.getInstance(context.getProject())
                .createDummyYamlWithText(" ".repeat(column) + text).getDocuments().get(0).getTopLevelValue();
        return (YAMLMapping) top;
    }

    static ASTNode leaf(IElementType type, String text) {
        return ASTFactory.leaf(type, text);
    }

    /** Adds a line end and the indent of the column before the anchor. */
    static void newLine(ASTNode parent, ASTNode anchorBefore, int column) {
        parent.addChild(leaf(YAMLTokenTypes.EOL, "\n"), anchorBefore);
        if (column > 0) parent.addChild(leaf(YAMLTokenTypes.INDENT, " ".repeat(column)), anchorBefore);
    }

    static boolean isType(ASTNode node, IElementType type) {
        return node != null && node.getElementType() == type;
    }
}
