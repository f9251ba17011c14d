// Stand-in for the IntelliJ Platform's DockerFileType: the file type of Dockerfiles (named Dockerfile, or *.Dockerfile);
// loading it registers the Dockerfile parser definition.
package com.intellij.docker.dockerFile;

import com.intellij.docker.dockerFile.parser.DockerParserDefinition;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.openapi.fileTypes.FileTypeIdentifiableByVirtualFile;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public final class DockerFileType extends LanguageFileType implements FileTypeIdentifiableByVirtualFile {
    public static final DockerFileType INSTANCE = new DockerFileType();

    static {
        LanguageParserDefinitions.INSTANCE.addExplicitExtension(DockerLanguage.INSTANCE, new DockerParserDefinition());
    }

    private DockerFileType() { super(DockerLanguage.INSTANCE); }

    @Override public @NotNull String getName() { return "Dockerfile"; }

    @Override public @NotNull String getDescription() { return "Dockerfile"; }

    @Override public @NotNull String getDefaultExtension() { return "dockerfile"; }

    /**
     * Returns null in this stub, unlike the IntelliJ Docker plugin, whose Dockerfile file type
     * shows the Docker icon.
     */
    @Override public Icon getIcon() { return null; }

    /** A file named Dockerfile; *.Dockerfile goes by its extension. */
    @Override public boolean isMyFileType(@NotNull VirtualFile file) { return !file.isDirectory() && file.getName().equals("Dockerfile"); }
}
