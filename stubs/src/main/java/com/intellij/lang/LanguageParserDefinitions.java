// Stand-in for the IntelliJ Platform's LanguageParserDefinitions: the parser definition of each language.
package com.intellij.lang;

public final class LanguageParserDefinitions extends LanguageExtension<ParserDefinition> {
    public static final LanguageParserDefinitions INSTANCE = new LanguageParserDefinitions();

    private LanguageParserDefinitions() {
        super("com.intellij.lang.parserDefinition");
    }

    @Override
    public ParserDefinition forLanguage(Language language) {
        if (language == null || language == Language.ANY) return null;
        java.util.List<ParserDefinition> all = allForLanguage(language);
        return all.isEmpty() ? null : all.get(0);
    }
}
