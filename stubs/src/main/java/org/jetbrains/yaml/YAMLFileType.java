// Stand-in for the YAML plug-in's YAMLFileType: files ending in .yaml or .yml.
package org.jetbrains.yaml;

import com.intellij.openapi.fileTypes.LanguageFileType;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public final class YAMLFileType extends LanguageFileType {
    public static final YAMLFileType YML = new YAMLFileType();

    private YAMLFileType() {
        super(YAMLLanguage.INSTANCE);
    }

    @Override
    public @NotNull String getName() {
        return "YAML";
    }

    @Override
    public @NotNull String getDescription() {
        return "YAML";
    }

    @Override
    public @NotNull String getDefaultExtension() {
        return "yml";
    }

    @Override
    public Icon getIcon() {
        // No icon in this stub; the plug-in's file type shows the YAML file icon.
        return null;
    }
}
