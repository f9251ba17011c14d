// Stand-in for the Kotlin plug-in's KotlinLanguage: the Kotlin language as the host registers it, with its parser definition.
package org.jetbrains.kotlin.idea;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import org.jetbrains.kotlin.parsing.KotlinParserDefinition;

public final class KotlinLanguage extends Language {
    public static final KotlinLanguage INSTANCE = new KotlinLanguage();
    public static final String NAME = "Kotlin";

    static {
        // The stub registers its parser here, while the real plug-in declares it in its plug-in
        // descriptor.
        LanguageParserDefinitions.INSTANCE.addExplicitExtension(INSTANCE, new KotlinParserDefinition());
    }

    private KotlinLanguage() { super("kotlin"); }

    @Override public String getDisplayName() { return NAME; }
}
