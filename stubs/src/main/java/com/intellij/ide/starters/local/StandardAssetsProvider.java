// Stand-in for the IntelliJ Platform's StandardAssetsProvider: the usual ignore files of new projects.
package com.intellij.ide.starters.local;

import com.intellij.ide.fileTemplates.impl.CustomFileTemplate;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class StandardAssetsProvider {
    private static @NotNull GeneratorAsset gitignore(@NotNull String text) {
        CustomFileTemplate template = new CustomFileTemplate(".gitignore", "");
        template.setText(text);
        return new GeneratorTemplateFile(".gitignore", template);
    }

    public @NotNull List<GeneratorAsset> getGradleIgnoreAssets() {
        return List.of(gitignore(".gradle\nbuild/\n!gradle/wrapper/gradle-wrapper.jar\n.idea/\n*.iml\nout/\n"));
    }

    public @NotNull List<GeneratorAsset> getMavenIgnoreAssets() {
        return List.of(gitignore("target/\n.idea/\n*.iml\n"));
    }
}
