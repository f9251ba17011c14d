// Stand-in for the IntelliJ Platform's Pair.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

public class Pair<A, B> {
    public final A first;
    public final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> @NotNull Pair<A, B> create(A first, B second) {
        return new Pair<>(first, second);
    }

    public static <A, B> @NotNull Pair<A, B> pair(A first, B second) {
        return new Pair<>(first, second);
    }

    public static <A, B> @NotNull Pair<A, B> empty() {
        return new Pair<>(null, null);
    }

    public static <T> T getFirst(Pair<T, ?> pair) {
        return pair == null ? null : pair.first;
    }

    public static <T> T getSecond(Pair<?, T> pair) {
        return pair == null ? null : pair.second;
    }

    public final A getFirst() {
        return first;
    }

    public final B getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Pair && Objects.equals(first, ((Pair<?, ?>) o).first) && Objects.equals(second, ((Pair<?, ?>) o).second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "<" + first + "," + second + ">";
    }

    public static class NonNull<A, B> extends Pair<A, B> {
        public NonNull(@NotNull A first, @NotNull B second) {
            super(first, second);
        }
    }
}
