// Stand-in for the IntelliJ Platform's JavaFileType: the type of .java files.
package com.intellij.ide.highlighter;

import com.intellij.icons.AllIcons;
import com.intellij.lang.java.JavaLanguage;
import com.intellij.openapi.fileTypes.LanguageFileType;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public final class JavaFileType extends LanguageFileType {
    public static final String DEFAULT_EXTENSION = "java";
    public static final String DOT_DEFAULT_EXTENSION = ".java";
    public static final JavaFileType INSTANCE = new JavaFileType();

    private JavaFileType() {
        super(JavaLanguage.INSTANCE);
    }

    @Override
    public @NotNull String getName() {
        return "JAVA";
    }

    @Override
    public @NotNull String getDescription() {
        return "Java";
    }

    @Override
    public @NotNull String getDefaultExtension() {
        return DEFAULT_EXTENSION;
    }

    @Override
    public Icon getIcon() {
        return AllIcons.FileTypes.Java;
    }
}
