// Stand-in for the IntelliJ Platform's DockerFileType: the file type of Dockerfiles.
package com.intellij.docker.dockerFile;

import com.intellij.openapi.fileTypes.LanguageFileType;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public final class DockerFileType extends LanguageFileType {
    public static final DockerFileType INSTANCE = new DockerFileType();

    private DockerFileType() { super(DockerLanguage.INSTANCE); }

    @Override public @NotNull String getName() { return "Dockerfile"; }

    @Override public @NotNull String getDescription() { return "Dockerfile"; }

    @Override public @NotNull String getDefaultExtension() { return "dockerfile"; }

    @Override public Icon getIcon() { return null; }
}
