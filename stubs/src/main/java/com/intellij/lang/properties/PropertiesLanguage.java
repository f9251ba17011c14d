// Stand-in for the Properties plug-in's PropertiesLanguage: .properties files.
package com.intellij.lang.properties;

import com.intellij.lang.Language;

public class PropertiesLanguage extends Language {
    public static final PropertiesLanguage INSTANCE = new PropertiesLanguage();

    private PropertiesLanguage() {
        super("Properties", "text/properties");
    }
}
