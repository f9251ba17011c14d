// Stand-in for the IntelliJ Platform's ParenthesesInsertHandler: adds "()" after an inserted name, the caret inside when there are parameters.
package com.intellij.codeInsight.completion.util;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Document;

public class ParenthesesInsertHandler<T extends LookupElement> implements InsertHandler<T> {
    private final boolean hasParameters;

    protected ParenthesesInsertHandler(boolean hasParameters) {
        this.hasParameters = hasParameters;
    }

    public static <T extends LookupElement> ParenthesesInsertHandler<T> getInstance(boolean hasParameters) {
        return new ParenthesesInsertHandler<>(hasParameters);
    }

    @Override
    public void handleInsert(InsertionContext context, T item) {
        Document document = context.getDocument();
        int tail = context.getTailOffset();
        CharSequence text = document.getCharsSequence();
        boolean present = tail < text.length() && text.charAt(tail) == '(';
        if (!present) document.insertString(tail, "()");
        int caret = hasParameters ? tail + 1 : tail + 2;
        if (context.getEditor() != null) context.getEditor().getCaretModel().moveToOffset(caret);
        if (!present) context.setTailOffset(tail + 2);
    }
}
