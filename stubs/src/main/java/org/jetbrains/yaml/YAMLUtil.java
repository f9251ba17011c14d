// Stand-in for the YAML plug-in's YAMLUtil: key paths, lookups and edits on a YAML tree.
package org.jetbrains.yaml;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class YAMLUtil {
    private YAMLUtil() {
    }

    /** The dotted path of keys from the document down to the element, e.g. "spring.datasource.url". */
    public static @NotNull String getConfigFullName(@NotNull PsiElement element) {
        List<String> keys = new ArrayList<>();
        for (PsiElement current = element; current != null && !(current instanceof PsiFile); current = current.getParent()) {
            if (current instanceof YAMLKeyValue keyValue) keys.add(keyValue.getKeyText());
        }
        Collections.reverse(keys);
        return String.join(".", keys);
    }

    public static @Nullable YAMLKeyValue getQualifiedKeyInFile(YAMLFile file, @NotNull String... key) {
        return getQualifiedKeyInFile(file, Arrays.asList(key));
    }

    public static @Nullable YAMLKeyValue getQualifiedKeyInFile(YAMLFile file, @NotNull List<String> key) {
        for (YAMLDocument document : file.getDocuments()) {
            YAMLKeyValue found = getQualifiedKeyInDocument(document, key);
            if (found != null) return found;
        }
        return null;
    }

    public static @Nullable YAMLKeyValue getQualifiedKeyInDocument(@NotNull YAMLDocument document, @NotNull List<String> key) {
        YAMLValue value = document.getTopLevelValue();
        YAMLKeyValue found = null;
        for (String part : key) {
            if (!(value instanceof YAMLMapping mapping)) return null;
            found = mapping.getKeyValueByKey(part);
            if (found == null) return null;
            value = found.getValue();
        }
        return found;
    }

    /** Makes the key path exist in the file's first document, the last key with the value; returns that last pair. */
    public static @Nullable PsiElement createI18nRecord(YAMLFile file, @NotNull String[] key, @NotNull String value) {
        if (key.length == 0 || file.getDocuments().isEmpty()) return null;
        YAMLElementGenerator generator = YAMLElementGenerator.getInstance(file.getProject());
        YAMLDocument document = file.getDocuments().get(0);
        YAMLMapping mapping = document.getTopLevelValue() instanceof YAMLMapping top ? top : null;
        YAMLKeyValue existing = null;
        int depth = 0;
        while (mapping != null && depth < key.length) {
            YAMLKeyValue found = mapping.getKeyValueByKey(key[depth]);
            if (found == null) break;
            existing = found;
            depth++;
            mapping = found.getValue() instanceof YAMLMapping child ? child : null;
        }
        if (depth == key.length) {
            YAMLValue newValue = generator.createYamlKeyValue("dummy", value).getValue();
            if (newValue != null) existing.setValue(newValue);
            return existing;
        }
        String chain = YAMLElementGenerator.createChainedKey(Arrays.asList(key).subList(depth, key.length), 0)
                + (value.startsWith("\n") ? value : " " + value);
        YAMLMapping chainMapping = (YAMLMapping) generator.createYamlKeyValue("dummy", chain).getValue();
        YAMLKeyValue first;
        if (mapping != null) {
            mapping.putKeyValue(chainMapping.getKeyValues().iterator().next());
            first = mapping.getKeyValueByKey(key[depth]);
        } else if (existing != null) {
            existing.setValue(chainMapping);
            first = ((YAMLMapping) existing.getValue()).getKeyValueByKey(key[depth]);
        } else {
            YAMLMapping made = (YAMLMapping) generator.createDummyYamlWithText(chain).getDocuments().get(0).getTopLevelValue();
            YAMLMapping added = (YAMLMapping) document.add(made);
            first = added.getKeyValueByKey(key[depth]);
        }
        YAMLKeyValue current = first;
        for (int i = depth + 1; i < key.length && current != null; i++) {
            current = current.getValue() instanceof YAMLMapping child ? child.getKeyValueByKey(key[i]) : null;
        }
        return current;
    }

    /** The column at which the element starts in its file. */
    public static int getIndentToThisElement(@NotNull PsiElement element) {
        int offset = element.getTextRange().getStartOffset();
        String text = element.getContainingFile().getText();
        int lineStart = text.lastIndexOf('\n', offset - 1) + 1;
        return offset - lineStart;
    }

    /** Deletes the blanks before the element on its line and the line end after it. */
    public static void deleteSurroundingWhitespace(@NotNull PsiElement element) {
        PsiElement before = element.getPrevSibling();
        while (before != null && isBlank(before) && before.getNode().getElementType() != YAMLTokenTypes.EOL) {
            PsiElement previous = before.getPrevSibling();
            before.delete();
            before = previous;
        }
        PsiElement after = element.getNextSibling();
        if (after != null && after.getNode().getElementType() == YAMLTokenTypes.EOL) {
            after.delete();
        }
    }

    private static boolean isBlank(PsiElement element) {
        return YAMLElementTypes.SPACE_ELEMENTS.contains(element.getNode().getElementType());
    }
}
