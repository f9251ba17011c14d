// Stand-in for the IntelliJ Platform's DockerSearch: results of an image search (image names, or tags of one image).
package com.intellij.docker.agent.image.search;

import org.jetbrains.annotations.NotNull;

public final class DockerSearch {
    private DockerSearch() {}

    public enum Kind { IMAGE, TAG }

    public static final class LookupElement {
        private final String myLookupText;
        private final Kind myKind;

        public LookupElement(@NotNull String lookupText, @NotNull Kind kind) {
            myLookupText = lookupText;
            myKind = kind;
        }

        public @NotNull String getLookupText() { return myLookupText; }

        public @NotNull Kind getKind() { return myKind; }

        @Override public String toString() { return myLookupText; }
    }
}
