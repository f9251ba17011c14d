// Stand-in for the IntelliJ Platform's FileTemplate: a named Velocity template of a new file's text.
package com.intellij.ide.fileTemplates;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

public interface FileTemplate extends Cloneable {
    FileTemplate[] EMPTY_ARRAY = new FileTemplate[0];
    String ATTRIBUTE_NAME = "NAME";
    String ATTRIBUTE_PACKAGE_NAME = "PACKAGE_NAME";
    String ATTRIBUTE_CLASS_NAME = "CLASS_NAME";
    String ATTRIBUTE_DIR_PATH = "DIR_PATH";
    String ATTRIBUTE_FILE_NAME = "FILE_NAME";

    @NotNull String getName();

    void setName(@NotNull String name);

    @NotNull String getExtension();

    void setExtension(@NotNull String extension);

    @NotNull String getText();

    void setText(String text);

    @NotNull String getText(@NotNull Map<?, ?> attributes) throws IOException;

    @NotNull String getText(@NotNull Properties attributes) throws IOException;

    boolean isReformatCode();

    void setReformatCode(boolean reformat);

    boolean isLiveTemplateEnabled();

    void setLiveTemplateEnabled(boolean value);

    default @NotNull String getDescription() {
        return "";
    }

    @NotNull FileTemplate clone();
}
