// Stand-in for the IntelliJ Platform's VirtualFileVisitor: a depth-first walk over a folder tree.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;

public abstract class VirtualFileVisitor<T> {
    public static final class Option {
        final boolean recursive;

        private Option(boolean recursive) {
            this.recursive = recursive;
        }
    }

    /** What the walk does after a file: go on into its children, or skip them. */
    public static final class Result {
        final boolean skipChildren;

        private Result(boolean skipChildren) {
            this.skipChildren = skipChildren;
        }
    }

    public static final Result CONTINUE = new Result(false);
    public static final Result SKIP_CHILDREN = new Result(true);

    /**
     * The constructor never looks at this option, so it changes nothing in this stub. In IntelliJ
     * it keeps the walk from entering symbolic links.
     */
    public static final Option NO_FOLLOW_SYMLINKS = new Option(true);
    public static final Option SKIP_ROOT = new Option(true);
    public static final Option ONE_LEVEL_DEEP = new Option(false);

    private final boolean recursive;
    final boolean skipRoot;

    protected VirtualFileVisitor(Option @NotNull ... options) {
        boolean rec = true, skip = false;
        for (Option option : options) {
            if (option == ONE_LEVEL_DEEP) rec = false;
            if (option == SKIP_ROOT) skip = true;
        }
        this.recursive = rec;
        this.skipRoot = skip;
    }

    public boolean visitFile(@NotNull VirtualFile file) {
        return true;
    }

    public @NotNull Result visitFileEx(@NotNull VirtualFile file) {
        return visitFile(file) ? CONTINUE : SKIP_CHILDREN;
    }

    public void afterChildrenVisited(@NotNull VirtualFile file) {
    }

    final boolean isRecursive() {
        return recursive;
    }
}
