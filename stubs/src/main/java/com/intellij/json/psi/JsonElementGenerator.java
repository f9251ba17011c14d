// Stand-in for the JSON plug-in's JsonElementGenerator: makes JSON elements by parsing small texts.
package com.intellij.json.psi;

import com.intellij.json.JsonLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileFactory;
import org.jetbrains.annotations.NotNull;

public class JsonElementGenerator {
    private final Project project;

    public JsonElementGenerator(@NotNull Project project) {
        this.project = project;
    }

    public @NotNull JsonFile createDummyFile(@NotNull String content) {
        return (JsonFile) PsiFileFactory.getInstance(project).createFileFromText("dummy.json", JsonLanguage.INSTANCE, content);
    }

    /** The value the text stands for, e.g. "42", "\"a\"", "[1]". */
    @SuppressWarnings("unchecked")
    public <T extends JsonValue> @NotNull T createValue(@NotNull String content) {
        return (T) createDummyFile(content).getTopLevelValue();
    }

    /** An object of the properties the text lists, without its braces. */
    public @NotNull JsonObject createObject(@NotNull String content) {
        return createValue("{" + content + "}");
    }

    public @NotNull JsonProperty createProperty(@NotNull String name, @NotNull String value) {
        JsonObject object = createObject(JsonPsiUtil.quote(name) + ": " + value);
        return object.getPropertyList().get(0);
    }

    public @NotNull JsonStringLiteral createStringLiteral(@NotNull String unescapedContent) {
        return createValue(JsonPsiUtil.quote(unescapedContent));
    }

    public @NotNull PsiElement createComma() {
        JsonArray array = createValue("[1, 2]");
        return array.getValueList().get(0).getNextSibling();
    }
}
