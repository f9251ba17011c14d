// Stand-in for the IntelliJ Platform's XMLLanguage: the XML language; its parser definition, where present, registers on load.
package com.intellij.lang.xml;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.psi.impl.PsiManagerImpl;

public class XMLLanguage extends Language {
    public static final XMLLanguage INSTANCE = new XMLLanguage();
    /** The XML PSI's parser definition, loaded by name so that the language needs no XML PSI. */
    private static final String PARSER_DEFINITION = "com.intellij.xml.impl.XmlParserDefinition";

    private XMLLanguage() {
        super("XML", "application/xml", "text/xml");
        try {
            Object definition = Class.forName(PARSER_DEFINITION).getDeclaredConstructor().newInstance();
            // The platform registers this through plugin.xml, not in the constructor.
            LanguageParserDefinitions.INSTANCE.addExplicitExtension(this, (ParserDefinition) definition);
            PsiManagerImpl.FileLanguages.register("xml", this);
        } catch (ReflectiveOperationException | LinkageError absent) {
            // no XML PSI: XML files open as plain text
        }
    }

    protected XMLLanguage(Language baseLanguage, String id, String... mimeTypes) {
        super(baseLanguage, id, mimeTypes);
    }

    @Override
    public String getDisplayName() {
        return "XML";
    }
}
