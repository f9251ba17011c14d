// Stand-in for the IntelliJ Platform's GeneratorTemplateFile: a generated file whose text is a template's.
package com.intellij.ide.starters.local;

import com.intellij.ide.fileTemplates.FileTemplate;
import org.jetbrains.annotations.NotNull;

public final class GeneratorTemplateFile extends GeneratorAsset {
    private final FileTemplate template;

    public GeneratorTemplateFile(@NotNull String relativePath, @NotNull FileTemplate template) {
        super(relativePath);
        this.template = template;
    }

    public @NotNull FileTemplate getTemplate() {
        return template;
    }
}
