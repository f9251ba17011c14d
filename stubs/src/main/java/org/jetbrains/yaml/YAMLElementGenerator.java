// Stand-in for the YAML plug-in's YAMLElementGenerator: makes YAML elements by parsing small texts.
package org.jetbrains.yaml;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLSequence;
import org.jetbrains.yaml.psi.YAMLSequenceItem;
import org.jetbrains.yaml.psi.YAMLValue;

import java.util.List;
import java.util.regex.Pattern;

public class YAMLElementGenerator {
    private static final Pattern BLOCK_MAPPING = Pattern.compile("^[^'\"\\[{\\s][^:#]*:(\\s|$)");
    private final Project project;

    public YAMLElementGenerator(@NotNull Project project) {
        this.project = project;
    }

    public static @NotNull YAMLElementGenerator getInstance(Project project) {
        // A new generator on every call in this stub; the plug-in's getInstance returns the
        // project's service.
        return new YAMLElementGenerator(project);
    }

    /** "a:\n  b:\n    c:" for the keys a, b, c, each line indented by two more spaces than the one before. */
    public static @NotNull String createChainedKey(@NotNull List<String> keyComponents, int indentAddition) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < keyComponents.size(); i++) {
            if (i > 0) text.append('\n').append(" ".repeat(indentAddition + 2 * i));
            text.append(keyComponents.get(i)).append(':');
        }
        return text.toString();
    }

    public @NotNull YAMLFile createDummyYamlWithText(@NotNull String text) {
        return (YAMLFile) PsiFileFactory.getInstance(project).createFileFromText("temp." + YAMLFileType.YML.getDefaultExtension(),
                YAMLLanguage.INSTANCE, text);
    }

    /** A pair of the key and the value text; a value of more than one line, a list or a mapping goes below the key, indented. */
    public @NotNull YAMLKeyValue createYamlKeyValue(@NotNull String keyName, @NotNull String valueText) {
        String text;
        if (valueText.contains("\n") || valueText.startsWith("- ") || BLOCK_MAPPING.matcher(valueText).find()) {
            text = keyName + ":\n" + indent(valueText, 2);
        } else {
            text = keyName + ": " + valueText;
        }
        YAMLMapping mapping = (YAMLMapping) topLevelValue(createDummyYamlWithText(text));
        return mapping.getKeyValues().iterator().next();
    }

    public @NotNull YAMLSequence createEmptySequence() {
        YAMLSequence sequence = (YAMLSequence) topLevelValue(createDummyYamlWithText("- dummy"));
        for (YAMLSequenceItem item : sequence.getItems()) {
            item.delete();
        }
        return sequence;
    }

    public @NotNull YAMLSequenceItem createEmptySequenceItem() {
        YAMLSequence sequence = (YAMLSequence) topLevelValue(createDummyYamlWithText("- dummy"));
        return sequence.getItems().get(0);
    }

    public @NotNull PsiElement createEol() {
        return findLeaf(createDummyYamlWithText("a: b\nc: d"), YAMLTokenTypes.EOL);
    }

    /** Blanks of the width at a line start (for width 0 an empty one). */
    public @NotNull PsiElement createIndent(int size) {
        if (size == 0) return com.intellij.lang.ASTFactory.leaf(YAMLTokenTypes.INDENT, "").getPsi();
        return findLeaf(createDummyYamlWithText(" ".repeat(size) + "a: b"), YAMLTokenTypes.INDENT);
    }

    public @NotNull PsiElement createSpace() {
        return findLeaf(createDummyYamlWithText("a: b"), YAMLTokenTypes.WHITESPACE);
    }

    private static YAMLValue topLevelValue(YAMLFile file) {
        YAMLDocument document = file.getDocuments().get(0);
        return document.getTopLevelValue();
    }

    private static PsiElement findLeaf(PsiElement root, IElementType type) {
        for (PsiElement child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getFirstChild() == null && child.getNode().getElementType() == type) return child;
            PsiElement found = findLeaf(child, type);
            if (found != null) return found;
        }
        return null;
    }

    private static String indent(String text, int size) {
        String prefix = " ".repeat(size);
        StringBuilder out = new StringBuilder();
        for (String line : text.split("\n", -1)) {
            if (out.length() > 0) out.append('\n');
            if (!line.isEmpty()) out.append(prefix);
            out.append(line);
        }
        return out.toString();
    }

}
