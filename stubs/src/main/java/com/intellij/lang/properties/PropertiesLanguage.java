// Stand-in for the Properties plug-in's PropertiesLanguage: .properties files; loading it registers its parser definition and extension.
package com.intellij.lang.properties;

import com.intellij.lang.Language;

public class PropertiesLanguage extends Language {
    public static final PropertiesLanguage INSTANCE = new PropertiesLanguage();

    private PropertiesLanguage() {
        super("Properties", "text/properties");
    }

    static {
        // The plug-in registers its parser definition through plugin.xml, not in a static block.
        com.intellij.lang.LanguageParserDefinitions.INSTANCE.addExplicitExtension(INSTANCE, new PropertiesParserDefinition());
        com.intellij.psi.impl.PsiManagerImpl.FileLanguages.register("properties", INSTANCE);
    }
}
