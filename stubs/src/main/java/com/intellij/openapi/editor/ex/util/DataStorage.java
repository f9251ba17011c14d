// Stand-in for the IntelliJ Platform's DataStorage: an int of lexer data per token of a lexer highlighter.
package com.intellij.openapi.editor.ex.util;

import org.jetbrains.annotations.NotNull;

import java.util.Arrays;

public class DataStorage {
    protected int[] data = new int[64];

    public void setData(int segmentIndex, int value) {
        if (segmentIndex >= data.length) data = Arrays.copyOf(data, Math.max(segmentIndex + 1, data.length * 2));
        data[segmentIndex] = value;
    }

    public int getData(int segmentIndex) {
        return segmentIndex < data.length ? data[segmentIndex] : 0;
    }

    public @NotNull DataStorage copy() {
        DataStorage copy = createStorage();
        copy.data = data.clone();
        return copy;
    }

    public @NotNull DataStorage createStorage() {
        return new DataStorage();
    }
}
