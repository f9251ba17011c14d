// Stand-in for the IntelliJ Platform's ScalarIndexExtension: an index of keys only.
package com.intellij.util.indexing;

import com.intellij.util.io.DataExternalizer;
import org.jetbrains.annotations.NotNull;

import java.io.DataInput;
import java.io.DataOutput;

public abstract class ScalarIndexExtension<K> extends FileBasedIndexExtension<K, Void> {
    @Override
    public final @NotNull DataExternalizer<Void> getValueExternalizer() {
        return new DataExternalizer<>() {
            @Override
            public void save(@NotNull DataOutput out, Void value) {
            }

            @Override
            public Void read(@NotNull DataInput in) {
                return null;
            }
        };
    }
}
