// Stand-in for the JSON plug-in's JsonLanguage: loading it registers its parser definition and the .json extension.
package com.intellij.json;

import com.intellij.lang.Language;

public class JsonLanguage extends Language {
    public static final JsonLanguage INSTANCE = new JsonLanguage();

    protected JsonLanguage() {
        super("JSON", "application/json");
    }

    static {
        // Registered when this class loads, whereas the JSON plug-in declares its parser
        // definition and file type in its plugin descriptor.
        com.intellij.lang.LanguageParserDefinitions.INSTANCE.addExplicitExtension(INSTANCE, new JsonParserDefinition());
        com.intellij.psi.impl.PsiManagerImpl.FileLanguages.register("json", INSTANCE);
    }
}
