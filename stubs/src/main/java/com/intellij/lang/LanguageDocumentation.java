// Stand-in for the IntelliJ Platform's LanguageDocumentation: the documentation provider of each language.
package com.intellij.lang;

import com.intellij.lang.documentation.DocumentationProvider;

public final class LanguageDocumentation extends LanguageExtension<DocumentationProvider> {
    public static final LanguageDocumentation INSTANCE = new LanguageDocumentation();

    private LanguageDocumentation() {
        super("com.intellij.lang.documentationProvider");
    }
}
