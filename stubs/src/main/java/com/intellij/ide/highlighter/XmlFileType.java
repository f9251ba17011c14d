// Stand-in for the IntelliJ Platform's XmlFileType: the type of .xml files.
package com.intellij.ide.highlighter;

import com.intellij.icons.AllIcons;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.fileTypes.LanguageFileType;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public final class XmlFileType extends LanguageFileType {
    public static final String DEFAULT_EXTENSION = "xml";
    public static final String DOT_DEFAULT_EXTENSION = ".xml";
    public static final XmlFileType INSTANCE = new XmlFileType();

    private XmlFileType() {
        super(XMLLanguage.INSTANCE);
    }

    @Override
    public @NotNull String getName() {
        return "XML";
    }

    @Override
    public @NotNull String getDescription() {
        return "XML";
    }

    @Override
    public @NotNull String getDefaultExtension() {
        return DEFAULT_EXTENSION;
    }

    @Override
    public Icon getIcon() {
        // The generic file icon in this stub, unlike the IntelliJ Platform, whose XML file type
        // shows its own XML icon.
        return AllIcons.FileTypes.Any_type;
    }
}
