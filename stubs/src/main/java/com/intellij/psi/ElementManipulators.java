// Stand-in for the IntelliJ Platform's ElementManipulators: the value range of an element (inside quotes for a string)
// and text changes within it.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

public final class ElementManipulators {
    private ElementManipulators() {
    }

    /** The manipulator that edits a literal or leaf through its text. */
    @SuppressWarnings("unchecked")
    public static <T extends PsiElement> ElementManipulator<T> getManipulator(T element) {
        // Always this text-based manipulator in this stub; the platform looks up the manipulator
        // registered for the element's kind and gives null when there is none.
        return (ElementManipulator<T>) TEXT;
    }

    /**
     * Works the range out from the quotes in the text here; the platform asks the element's
     * manipulator and takes the whole text when it has none.
     */
    public static TextRange getValueTextRange(PsiElement element) {
        String text = element.getText();
        if (text == null) return TextRange.EMPTY_RANGE;
        if (text.startsWith("\"\"\"") && text.length() >= 6) {
            int start = text.indexOf('\n') < 0 ? 3 : text.indexOf('\n') + 1;
            return new TextRange(Math.min(start, text.length() - 3), text.length() - 3);
        }
        if (text.length() >= 2 && (text.startsWith("\"") && text.endsWith("\"") || text.startsWith("'") && text.endsWith("'"))) {
            return new TextRange(1, text.length() - 1);
        }
        return new TextRange(0, text.length());
    }

    public static String getValueText(PsiElement element) {
        return getValueTextRange(element).substring(element.getText());
    }

    public static <T extends PsiElement> T handleContentChange(T element, TextRange range, String newContent) {
        return getManipulator(element).handleContentChange(element, range, newContent);
    }

    public static <T extends PsiElement> T handleContentChange(T element, String newContent) {
        return handleContentChange(element, getValueTextRange(element), newContent);
    }

    private static final ElementManipulator<PsiElement> TEXT = new ElementManipulator<>() {
        @Override
        public PsiElement handleContentChange(PsiElement element, TextRange range, String newContent) {
            String text = range.replace(element.getText(), newContent);
            if (element instanceof PsiLanguageInjectionHost) return ((PsiLanguageInjectionHost) element).updateText(text);
            if (element instanceof com.intellij.psi.impl.source.tree.LeafElement) {
                ((com.intellij.psi.impl.source.tree.LeafElement) element).replaceWithText(text);
                return element;
            }
            TextRange absolute = range.shiftRight(element.getTextRange().getStartOffset());
            PsiElement leaf = element.getContainingFile() == null ? null : element.getContainingFile().findElementAt(absolute.getStartOffset());
            if (leaf instanceof com.intellij.psi.impl.source.tree.LeafElement && leaf.getTextRange().contains(absolute)) {
                TextRange inLeaf = range.shiftRight(element.getTextRange().getStartOffset() - leaf.getTextRange().getStartOffset());
                ((com.intellij.psi.impl.source.tree.LeafElement) leaf).replaceWithText(inLeaf.replace(leaf.getText(), newContent));
                return element;
            }
            throw new UnsupportedOperationException("Cannot change the text of " + element);
        }

        @Override
        public TextRange getRangeInElement(PsiElement element) {
            return getValueTextRange(element);
        }
    };
}
