// Stand-in for the YAML plug-in's YAMLFileBasedIndexUtil: the index input filter that lets YAML files through.
package org.jetbrains.yaml;

import com.intellij.util.indexing.DefaultFileTypeSpecificInputFilter;
import com.intellij.util.indexing.FileBasedIndex;
import org.jetbrains.annotations.NotNull;

public final class YAMLFileBasedIndexUtil {
    private YAMLFileBasedIndexUtil() {
    }

    public static @NotNull FileBasedIndex.InputFilter getYamlInputFilter() {
        return new DefaultFileTypeSpecificInputFilter(YAMLFileType.YML);
    }
}
