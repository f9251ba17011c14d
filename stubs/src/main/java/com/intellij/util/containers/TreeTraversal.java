// Stand-in for the IntelliJ Platform's TreeTraversal: the orders a tree is walked in.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Function;

public abstract class TreeTraversal {
    private final String name;

    protected TreeTraversal(@NotNull String name) {
        this.name = name;
    }

    public abstract <T> @NotNull List<T> traversal(@NotNull Iterable<? extends T> roots,
                                                   @NotNull Function<? super T, ? extends Iterable<? extends T>> tree);

    @Override
    public String toString() {
        return name;
    }

    public static final TreeTraversal PRE_ORDER_DFS = new TreeTraversal("PRE_ORDER_DFS") {
        @Override
        public <T> @NotNull List<T> traversal(@NotNull Iterable<? extends T> roots, @NotNull Function<? super T, ? extends Iterable<? extends T>> tree) {
            List<T> result = new ArrayList<>();
            for (T root : roots) preOrder(root, tree, result);
            return result;
        }

        private <T> void preOrder(T node, Function<? super T, ? extends Iterable<? extends T>> tree, List<T> result) {
            result.add(node);
            for (T child : tree.apply(node)) preOrder(child, tree, result);
        }
    };

    public static final TreeTraversal POST_ORDER_DFS = new TreeTraversal("POST_ORDER_DFS") {
        @Override
        public <T> @NotNull List<T> traversal(@NotNull Iterable<? extends T> roots, @NotNull Function<? super T, ? extends Iterable<? extends T>> tree) {
            List<T> result = new ArrayList<>();
            for (T root : roots) postOrder(root, tree, result);
            return result;
        }

        private <T> void postOrder(T node, Function<? super T, ? extends Iterable<? extends T>> tree, List<T> result) {
            for (T child : tree.apply(node)) postOrder(child, tree, result);
            result.add(node);
        }
    };

    public static final TreeTraversal PLAIN_BFS = new TreeTraversal("PLAIN_BFS") {
        @Override
        public <T> @NotNull List<T> traversal(@NotNull Iterable<? extends T> roots, @NotNull Function<? super T, ? extends Iterable<? extends T>> tree) {
            List<T> result = new ArrayList<>();
            Deque<T> queue = new ArrayDeque<>();
            roots.forEach(queue::add);
            while (!queue.isEmpty()) {
                T node = queue.poll();
                result.add(node);
                tree.apply(node).forEach(queue::add);
            }
            return result;
        }
    };
}
