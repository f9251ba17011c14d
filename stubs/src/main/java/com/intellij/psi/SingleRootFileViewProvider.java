// Stand-in for the IntelliJ Platform's SingleRootFileViewProvider: one file, one language, one PSI file.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.source.PsiPlainTextFileImpl;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;

public class SingleRootFileViewProvider extends FileViewProvider {
    private final Language language;
    private volatile PsiFile psi;

    public SingleRootFileViewProvider(PsiManager manager, VirtualFile virtualFile, Language language) {
        super(manager, virtualFile);
        this.language = language;
    }

    @Override
    public Language getBaseLanguage() {
        return language;
    }

    @Override
    public Set<Language> getLanguages() {
        return Set.of(language);
    }

    @Override
    public PsiFile getPsi(Language target) {
        if (target != language && !language.isKindOf(target)) return null;
        PsiFile result = psi;
        if (result == null) {
            synchronized (this) {
                if (psi == null) psi = createFile(language);
                result = psi;
            }
        }
        return result;
    }

    /** The PSI file of the language: its parser definition creates it, else it is plain text. */
    protected PsiFile createFile(Language lang) {
        ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(lang);
        PsiFile file = definition == null ? null : definition.createFile(this);
        return file != null ? file : new PsiPlainTextFileImpl(this);
    }

    @Override
    public CharSequence getContents() {
        VirtualFile file = getVirtualFile();
        if (file == null) return "";
        com.intellij.openapi.editor.Document document = com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getDocument(file);
        if (document != null) return document.getImmutableCharSequence();
        try {
            // Decoded as UTF-8 whatever the file's charset, and a read failure gives empty text;
            // the IntelliJ Platform loads text with the file's own detected charset.
            return new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
