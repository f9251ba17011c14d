// Stand-in for the IntelliJ Platform's LanguageTextField: an editor text field for text of a given language.
package com.intellij.ui;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LanguageTextField extends EditorTextField {
    private final @Nullable Language myLanguage;

    public LanguageTextField() {
        this(null, null, "");
    }

    public LanguageTextField(@Nullable Language language, @Nullable Project project, @NotNull String value) {
        this(language, project, value, true);
    }

    public LanguageTextField(@Nullable Language language, @Nullable Project project, @NotNull String value, boolean oneLineMode) {
        this(language, project, value, new SimpleDocumentCreator(), oneLineMode);
    }

    public LanguageTextField(@Nullable Language language, @Nullable Project project, @NotNull String value,
                             @NotNull DocumentCreator documentCreator) {
        this(language, project, value, documentCreator, true);
    }

    public LanguageTextField(@Nullable Language language, @Nullable Project project, @NotNull String value,
                             @NotNull DocumentCreator documentCreator, boolean oneLineMode) {
        super(documentCreator.createDocument(value, language, project), project, null, false, oneLineMode);
        myLanguage = language;
    }

    public @Nullable Language getLanguage() {
        return myLanguage;
    }

    public static @NotNull Document createDocument(@NotNull String value, @Nullable Language language, @Nullable Project project,
                                                   @NotNull SimpleDocumentCreator documentCreator) {
        return documentCreator.createDocument(value, language, project);
    }

    /** Makes the document the field edits. */
    public interface DocumentCreator {
        @NotNull Document createDocument(@NotNull String value, @Nullable Language language, @Nullable Project project);
    }

    /** A plain document holding the text; subclasses may adjust the file made for it. */
    public static class SimpleDocumentCreator implements DocumentCreator {
        @Override
        public @NotNull Document createDocument(@NotNull String value, @Nullable Language language, @Nullable Project project) {
            // Language and project are ignored here, unlike the IntelliJ Platform, which builds a
            // file of that language for the text and takes its document.
            return EditorFactory.getInstance().createDocument(value);
        }

        public void customizePsiFile(@NotNull com.intellij.psi.PsiFile file) {
        }
    }
}
