// Stand-in for the YAML plug-in's meta-model CompletionContext: what completion knows when it asks a type for values.
package org.jetbrains.yaml.meta.model;

import com.intellij.codeInsight.completion.CompletionParameters;
import org.jetbrains.annotations.NotNull;

public class CompletionContext {
    private final CompletionParameters parameters;

    public CompletionContext(@NotNull CompletionParameters parameters) {
        this.parameters = parameters;
    }

    public @NotNull CompletionParameters getParameters() {
        return parameters;
    }
}
