// Stand-in for the IntelliJ Platform's PsiFileBase: a file of a language with a parser definition.
package com.intellij.extapi.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.impl.source.PsiFileImpl;

public abstract class PsiFileBase extends PsiFileImpl {
    private final Language language;

    protected PsiFileBase(FileViewProvider viewProvider, Language language) {
        super(viewProvider);
        this.language = language;
        ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
        // Without a parser definition this stub skips init; the platform's PsiFileBase throws
        // instead.
        if (definition != null) init(definition.getFileNodeType(), definition.getFileNodeType());
    }

    @Override
    public Language getLanguage() {
        return language;
    }
}
