// Stand-in for the IntelliJ Platform's JBTreeTraverser: walks a tree given by a children function.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;

import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

public class JBTreeTraverser<T> implements Iterable<T> {
    private final Function<? super T, ? extends Iterable<? extends T>> tree;
    private final List<T> roots;

    private JBTreeTraverser(Function<? super T, ? extends Iterable<? extends T>> tree, List<T> roots) {
        this.tree = tree;
        this.roots = roots;
    }

    public static <T> @NotNull JBTreeTraverser<T> from(@NotNull Function<? super T, ? extends Iterable<? extends T>> tree) {
        return new JBTreeTraverser<>(tree, List.of());
    }

    public @NotNull JBTreeTraverser<T> withRoot(@NotNull T root) {
        return new JBTreeTraverser<>(tree, List.of(root));
    }

    public @NotNull JBIterable<T> traverse(@NotNull TreeTraversal traversal) {
        return JBIterable.from(traversal.traversal(roots, tree));
    }

    public @NotNull JBIterable<T> traverse() {
        return traverse(TreeTraversal.PRE_ORDER_DFS);
    }

    @Override
    public @NotNull Iterator<T> iterator() {
        return traverse().iterator();
    }
}
