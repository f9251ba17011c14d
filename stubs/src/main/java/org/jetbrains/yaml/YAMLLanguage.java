// Stand-in for the YAML plug-in's YAMLLanguage: loading it registers its parser definition and the .yml/.yaml extensions.
package org.jetbrains.yaml;

import com.intellij.lang.Language;

public final class YAMLLanguage extends Language {
    public static final YAMLLanguage INSTANCE = new YAMLLanguage();

    private YAMLLanguage() {
        super("yaml");
    }

    static {
        // Registered when the class loads in this stub; the plug-in declares its parser definition
        // and file extensions in its plugin descriptor.
        com.intellij.lang.LanguageParserDefinitions.INSTANCE.addExplicitExtension(INSTANCE, new YAMLParserDefinition());
        com.intellij.psi.impl.PsiManagerImpl.FileLanguages.register("yml", INSTANCE);
        com.intellij.psi.impl.PsiManagerImpl.FileLanguages.register("yaml", INSTANCE);
    }
}
