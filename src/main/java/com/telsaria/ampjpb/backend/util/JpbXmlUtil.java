/*
 * Helpers for XML PSI: unescaping entity text, finding the XmlTag around the editor caret and
 * adding a new child tag. findTag handles the simple cases itself. When the caret sits in
 * whitespace, it falls back to findTagForWhiteSpaceCase, which uses the highlighter's token bounds
 * to pick a neighbouring element and then returns that element's enclosing tag.
 */
package com.telsaria.ampjpb.backend.util;

import com.intellij.codeInsight.highlighting.BraceHighlightingHandler;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlTag;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nullable;

public class JpbXmlUtil {

    @Contract(value = "null -> null; !null -> !null", pure = true)
    public static String unescape(@Nullable String text) {
        return text != null ? StringUtil.unescapeXmlEntities(text) : null;
    }

    @Nullable
    public static XmlTag findTag(Editor editor, PsiFile file) {
        int offset = editor.getCaretModel().getOffset();

        PsiElement element = file.findElementAt(offset);

        if (element == null) {
            return null;
        }

        if (element instanceof XmlTag) {
            return (XmlTag) element;
        }

        // The element at the caret is usually a token, so its parent is tried before the general
        // ancestor search.
        if (element.getParent() instanceof XmlTag) {
            return (XmlTag) element.getParent();
        }

        PsiElement correctTagChild = null;

        if (element instanceof XmlElement) {
            correctTagChild = element;
        } else if (offset > 0 && element instanceof PsiWhiteSpace) {
            correctTagChild = findTagForWhiteSpaceCase(editor, file, offset);
        }

        return correctTagChild == null ? null : (XmlTag) PsiTreeUtil.getParentOfType(correctTagChild, XmlTag.class);
    }

    @Nullable
    public static PsiElement findTagForWhiteSpaceCase(Editor editor, PsiFile file, int offset) {
        EditorHighlighter highlighter = BraceHighlightingHandler.getLazyParsableHighlighterIfAny(
                file.getProject(),
                editor,
                file);
        HighlighterIterator iterator = highlighter.createIterator(offset);

        if (iterator.atEnd()) {
            return null;
        }
        // startIdx is the character just before the caret's token and endIdx the character just
        // after it, so a token spanning 10 to 14 gives 9 and 14.
        int startIdx = iterator.getStart() - 1;
        int endIdx = iterator.getEnd();

        Document document = editor.getDocument();

        // Both neighbours must lie inside the document, so a token at the very start or the very
        // end gives null.
        if (startIdx >= 0 && endIdx < document.getTextLength()) {
            int currentLine = document.getLineNumber(offset);
            int endLine = document.getLineNumber(endIdx);
            int startLine = document.getLineNumber(startIdx);

            PsiElement endElement = file.findElementAt(endIdx);
            PsiElement startElement = file.findElementAt(startIdx);

            // When the caret and both neighbours share a line, the following element wins unless
            // it is also whitespace, in which case the preceding element is used.
            if (currentLine == startLine && currentLine == endLine) {
                if (endElement instanceof PsiWhiteSpace) {
                    return startElement;
                } else {
                    return endElement;
                }
            } else if (currentLine == endLine) {
                return endElement;
            } else if (currentLine == startLine) {
                return startElement;
            } else {
                // Neither neighbour is on the caret's line, so the element at the caret itself is
                // returned.
                return file.findElementAt(offset);
            }
        }

        return null;
    }

    public static XmlTag addSubTag(XmlTag ancestorTag, String localName) {
        return addSubTag(ancestorTag, localName, false);
    }

    /**
     * createChildTag gets no namespace and no body; isFirst true inserts the tag before the
     * existing children, and false appends it.
     */
    public static XmlTag addSubTag(XmlTag ancestorTag, String localName, boolean isFirst) {
        return ancestorTag.addSubTag(ancestorTag.createChildTag(localName, null, null, false), isFirst);
    }

}
