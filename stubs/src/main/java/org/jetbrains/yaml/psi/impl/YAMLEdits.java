// Part of the YAML stand-in: edits of a YAML tree made from texts that the served parser reads, indented to fit
// (an element put into a tree is written anew from its structure at its place, then parsed).
package org.jetbrains.yaml.psi.impl;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.yaml.YAMLElementGenerator;
import org.jetbrains.yaml.YAMLElementTypes;
import org.jetbrains.yaml.YAMLTokenTypes;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLPsiElement;
import org.jetbrains.yaml.psi.YAMLSequence;
import org.jetbrains.yaml.psi.YAMLSequenceItem;
import org.jetbrains.yaml.psi.YAMLValue;

import java.util.ArrayList;
import java.util.List;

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

    /** The top value of a text placed at the column. */
    static YAMLValue valueAt(PsiElement context, String text, int column) {
        return YAMLElementGenerator.getInstance(context.getProject())
                .createDummyYamlWithText(" ".repeat(column) + text).getDocuments().get(0).getTopLevelValue();
    }

    static boolean isBlock(PsiElement value) {
        IElementType type = value.getNode().getElementType();
        return type == YAMLElementTypes.MAPPING || type == YAMLElementTypes.SEQUENCE;
    }

    private static boolean isEmpty(PsiElement value) {
        return value == null || isBlock(value) && ((YAMLPsiElement) value).getYAMLElements().isEmpty();
    }

    /**
     * The text of a value made from its structure for a place at the column: the first line as it follows its key or dash,
     * the next lines indented from the line start (pairs of a mapping at the column, nested blocks two more).
     */
    static String render(PsiElement value, int column) {
        IElementType type = value.getNode().getElementType();
        List<String> parts = new ArrayList<>();
        if (type == YAMLElementTypes.MAPPING) {
            for (YAMLKeyValue pair : ((YAMLMapping) value).getKeyValues()) parts.add(renderPair(pair, column));
        } else if (type == YAMLElementTypes.SEQUENCE) {
            for (YAMLSequenceItem item : ((YAMLSequence) value).getItems()) parts.add(renderItem(item, column));
        } else {
            return continued(value.getText(), column + 2);
        }
        return String.join("\n" + " ".repeat(column), parts);
    }

    static String renderPair(YAMLKeyValue pair, int column) {
        PsiElement key = pair.getKey();
        String text = (key == null ? "" : key.getText()) + ":";
        YAMLValue value = pair.getValue();
        if (isEmpty(value)) return text;
        if (isBlock(value)) return text + "\n" + " ".repeat(column + 2) + render(value, column + 2);
        return text + " " + render(value, column);
    }

    static String renderItem(YAMLSequenceItem item, int column) {
        YAMLValue value = item.getValue();
        return isEmpty(value) ? "-" : "- " + render(value, column + 2);
    }

    /** A scalar's text with its next lines indented to the column, keeping their indents relative to each other. */
    private static String continued(String text, int column) {
        String[] lines = text.split("\n", -1);
        int common = Integer.MAX_VALUE;
        for (int i = 1; i < lines.length; i++) {
            if (!lines[i].isBlank()) common = Math.min(common, lines[i].length() - lines[i].stripLeading().length());
        }
        StringBuilder out = new StringBuilder(lines[0]);
        for (int i = 1; i < lines.length; i++) {
            out.append('\n');
            if (!lines[i].isBlank()) out.append(" ".repeat(column)).append(lines[i].substring(common));
        }
        return out.toString();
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
