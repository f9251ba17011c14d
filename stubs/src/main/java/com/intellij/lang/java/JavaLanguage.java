// Stand-in for the IntelliJ Platform's JavaLanguage.
package com.intellij.lang.java;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageDocumentation;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.psi.impl.source.tree.java.JavaParserDefinition;

public final class JavaLanguage extends Language {
    public static final JavaLanguage INSTANCE = new JavaLanguage();

    private JavaLanguage() {
        super("JAVA", "text/x-java-source", "text/java");
        // These are registered in the constructor here; the platform registers them through plugin
        // extension points.
        LanguageParserDefinitions.INSTANCE.addExplicitExtension(this, new JavaParserDefinition());
        LanguageDocumentation.INSTANCE.addExplicitExtension(this, new JavaDocumentationProvider());
    }

    @Override
    public String getDisplayName() {
        return "Java";
    }
}
