// Stand-in for the Properties plug-in's PropertiesFileType: files ending in .properties.
package com.intellij.lang.properties;

import com.intellij.openapi.fileTypes.LanguageFileType;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public class PropertiesFileType extends LanguageFileType {
    public static final PropertiesFileType INSTANCE = new PropertiesFileType();

    protected PropertiesFileType() {
        super(PropertiesLanguage.INSTANCE);
    }

    @Override
    public @NotNull String getName() {
        return "Properties";
    }

    @Override
    public @NotNull String getDescription() {
        return "Properties";
    }

    @Override
    public @NotNull String getDefaultExtension() {
        return "properties";
    }

    @Override
    public Icon getIcon() {
        // There is no icon here; the plug-in's file type has one.
        return null;
    }
}
