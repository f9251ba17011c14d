// Stand-in for the JSON plug-in's JsonPsiUtil: helpers for editing JSON trees.
package com.intellij.json.psi;

import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class JsonPsiUtil {
    private JsonPsiUtil() {
    }

    /** Adds the property first or last in the object, with the comma it needs; returns the added property. */
    public static @NotNull PsiElement addProperty(@NotNull JsonObject object, @NotNull JsonProperty property, boolean first) {
        List<JsonProperty> properties = object.getPropertyList();
        if (properties.isEmpty()) {
            return object.addBefore(property, object.getLastChild());
        }
        JsonElementGenerator generator = new JsonElementGenerator(object.getProject());
        PsiElement added;
        if (first) {
            added = object.addBefore(property, properties.get(0));
            object.addAfter(generator.createComma(), added);
        } else {
            added = object.addAfter(property, properties.get(properties.size() - 1));
            object.addBefore(generator.createComma(), added);
        }
        return added;
    }

    static String quote(String text) {
        return '"' + new String(JsonStringEncoder.getInstance().quoteAsString(text)) + '"';
    }
}
