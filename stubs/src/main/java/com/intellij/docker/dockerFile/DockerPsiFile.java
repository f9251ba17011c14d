// Stand-in for the IntelliJ Platform's DockerPsiFile: a Dockerfile; its tree holds its RUN and ENV instructions (DockerTreeBuilder).
package com.intellij.docker.dockerFile;

import com.intellij.docker.dockerFile.parser.DockerTreeBuilder;
import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.impl.source.tree.FileElement;
import org.jetbrains.annotations.NotNull;

public class DockerPsiFile extends PsiFileBase {
    public DockerPsiFile(@NotNull FileViewProvider viewProvider) { super(viewProvider, DockerLanguage.INSTANCE); }

    @Override public @NotNull FileType getFileType() { return DockerFileType.INSTANCE; }

    @Override
    protected void buildTree(FileElement root, CharSequence text) {
        DockerTreeBuilder.build(root, text);
    }
}
