// Stand-in for the YAML plug-in's YAMLBlockMappingImpl: a mapping written as indented "key: value" lines.
package org.jetbrains.yaml.psi.impl;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.YAMLElementGenerator;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLValue;

import java.util.List;

public class YAMLBlockMappingImpl extends YAMLMappingImpl {
    public YAMLBlockMappingImpl(ASTNode node) {
        super(node);
    }

    /**
     * The pair of the last key of the path, made where missing: a missing key goes into its mapping after the last pair
     * that starts before the offset (before the first pair when none does), with the rest of the path nested below it.
     * Null when a key on the path holds a value that is no mapping.
     */
    public @Nullable YAMLKeyValue getOrCreateKeySequence(@NotNull List<String> keyComponents, int preferableOffset) {
        YAMLMapping mapping = this;
        for (int i = 0; i < keyComponents.size(); i++) {
            List<String> rest = keyComponents.subList(i, keyComponents.size());
            YAMLKeyValue found = mapping.getKeyValueByKey(keyComponents.get(i));
            if (found == null) {
                if (!(mapping instanceof YAMLMappingImpl impl)) return null;
                int column = YAMLEdits.column(impl);
                YAMLKeyValue made = YAMLEdits.mappingAt(impl, YAMLElementGenerator.createChainedKey(rest, column), column)
                        .getKeyValues().iterator().next();
                YAMLKeyValue after = null;
                for (YAMLKeyValue pair : impl.getKeyValues()) {
                    if (pair.getTextRange().getStartOffset() < preferableOffset) after = pair;
                }
                impl.insert(made, after, column);
                return descend(impl, rest);
            }
            if (i == keyComponents.size() - 1) return found;
            YAMLValue value = found.getValue();
            if (value instanceof YAMLMapping child) {
                mapping = child;
            } else if (value == null) {
                List<String> below = rest.subList(1, rest.size());
                found.setValue(YAMLEdits.mappingAt(this, YAMLElementGenerator.createChainedKey(below, 0), 0));
                return found.getValue() instanceof YAMLMapping child ? descend(child, below) : null;
            } else {
                return null;
            }
        }
        return null;
    }

    private static YAMLKeyValue descend(YAMLMapping mapping, List<String> keys) {
        YAMLKeyValue current = null;
        for (String key : keys) {
            if (mapping == null) return null;
            current = mapping.getKeyValueByKey(key);
            if (current == null) return null;
            mapping = current.getValue() instanceof YAMLMapping child ? child : null;
        }
        return current;
    }
}
