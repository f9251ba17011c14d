// Stand-in for the IntelliJ Platform's TextRange: an offset range, end exclusive.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

public class TextRange implements Segment {
    public static final TextRange EMPTY_RANGE = new TextRange(0, 0);
    private final int start;
    private final int end;

    public TextRange(int startOffset, int endOffset) {
        if (startOffset > endOffset || startOffset < 0) {
            throw new IllegalArgumentException("Invalid range [" + startOffset + "," + endOffset + ")");
        }
        this.start = startOffset;
        this.end = endOffset;
    }

    public static @NotNull TextRange create(int startOffset, int endOffset) {
        return new TextRange(startOffset, endOffset);
    }

    public static @NotNull TextRange create(@NotNull Segment segment) {
        return new TextRange(segment.getStartOffset(), segment.getEndOffset());
    }

    public static @NotNull TextRange from(int offset, int length) {
        return new TextRange(offset, offset + length);
    }

    public static @NotNull TextRange allOf(@NotNull String s) {
        return new TextRange(0, s.length());
    }

    @Override
    public int getStartOffset() {
        return start;
    }

    @Override
    public int getEndOffset() {
        return end;
    }

    public int getLength() {
        return end - start;
    }

    public boolean isEmpty() {
        return start >= end;
    }

    public boolean contains(int offset) {
        return start <= offset && offset < end;
    }

    public boolean contains(@NotNull Segment range) {
        return start <= range.getStartOffset() && range.getEndOffset() <= end;
    }

    public boolean containsOffset(int offset) {
        return start <= offset && offset <= end;
    }

    public boolean containsRange(int startOffset, int endOffset) {
        return start <= startOffset && endOffset <= end;
    }

    public boolean intersects(@NotNull Segment other) {
        return Math.max(start, other.getStartOffset()) <= Math.min(end, other.getEndOffset());
    }

    public boolean intersectsStrict(@NotNull Segment other) {
        return Math.max(start, other.getStartOffset()) < Math.min(end, other.getEndOffset());
    }

    public TextRange intersection(@NotNull TextRange range) {
        int s = Math.max(start, range.start), e = Math.min(end, range.end);
        return s <= e ? new TextRange(s, e) : null;
    }

    public @NotNull TextRange union(@NotNull TextRange range) {
        return new TextRange(Math.min(start, range.start), Math.max(end, range.end));
    }

    public @NotNull String substring(@NotNull String str) {
        return str.substring(start, end);
    }

    public @NotNull CharSequence subSequence(@NotNull CharSequence str) {
        return str.subSequence(start, end);
    }

    public @NotNull String replace(@NotNull String original, @NotNull String replacement) {
        return original.substring(0, start) + replacement + original.substring(end);
    }

    public @NotNull TextRange cutOut(@NotNull TextRange subRange) {
        return new TextRange(start + subRange.start, Math.min(end, start + subRange.end));
    }

    public @NotNull TextRange shiftRight(int delta) {
        return delta == 0 ? this : new TextRange(start + delta, end + delta);
    }

    public @NotNull TextRange shiftLeft(int delta) {
        return shiftRight(-delta);
    }

    public @NotNull TextRange grown(int lengthDelta) {
        return new TextRange(start, end + lengthDelta);
    }

    public @NotNull TextRange withStartOffset(int startOffset) {
        return new TextRange(startOffset, end);
    }

    public @NotNull TextRange withEndOffset(int endOffset) {
        return new TextRange(start, endOffset);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextRange && ((TextRange) o).start == start && ((TextRange) o).end == end;
    }

    @Override
    public int hashCode() {
        return start * 31 + end;
    }

    @Override
    public String toString() {
        return "(" + start + "," + end + ")";
    }
}
