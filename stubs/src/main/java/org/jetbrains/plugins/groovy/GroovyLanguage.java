// Stand-in for the Groovy plug-in's GroovyLanguage: .groovy and .gradle files; loading it registers their parser definition and extensions.
package org.jetbrains.plugins.groovy;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.psi.impl.PsiManagerImpl;
import org.jetbrains.plugins.groovy.lang.psi.impl.GroovyParserDefinition;

/**
 * Registration happens when this class loads, while IntelliJ's Groovy plug-in registers these
 * through plugin.xml extensions.
 */
public class GroovyLanguage extends Language {
    public static final GroovyLanguage INSTANCE = new GroovyLanguage();

    private GroovyLanguage() {
        super("Groovy");
    }

    static {
        LanguageParserDefinitions.INSTANCE.addExplicitExtension(INSTANCE, new GroovyParserDefinition());
        PsiManagerImpl.FileLanguages.register("groovy", INSTANCE);
        PsiManagerImpl.FileLanguages.register("gradle", INSTANCE);
    }
}
