// Stand-in for the IntelliJ Platform's DockerPsiFile: a Dockerfile (no parser stands in: it has no children).
package com.intellij.docker.dockerFile;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import org.jetbrains.annotations.NotNull;

public class DockerPsiFile extends PsiFileBase {
    public DockerPsiFile(@NotNull FileViewProvider viewProvider) { super(viewProvider, DockerLanguage.INSTANCE); }

    @Override public @NotNull FileType getFileType() { return DockerFileType.INSTANCE; }
}
