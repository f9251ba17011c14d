// Stand-in for the IntelliJ Platform's aether ArtifactKind: classifier and extension of an artifact file.
package org.jetbrains.idea.maven.aether;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum ArtifactKind {
    ARTIFACT("", "jar"), SOURCES("sources", "jar"), JAVADOC("javadoc", "jar"), ANNOTATIONS("annotations", "zip"),
    AAR_ARTIFACT("", "aar"), POM("", "pom");

    private final String classifier;
    private final String extension;

    ArtifactKind(String classifier, String extension) {
        this.classifier = classifier;
        this.extension = extension;
    }

    public @NotNull String getClassifier() {
        return classifier;
    }

    public @NotNull String getExtension() {
        return extension;
    }

    public static @Nullable ArtifactKind find(@NotNull String classifier, @NotNull String extension) {
        for (ArtifactKind kind : values()) {
            if (kind.classifier.equals(classifier) && kind.extension.equals(extension)) return kind;
        }
        return null;
    }
}
