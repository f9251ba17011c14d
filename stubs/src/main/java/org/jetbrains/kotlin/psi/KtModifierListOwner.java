// Stand-in for the Kotlin plug-in's KtModifierListOwner: an element with modifiers and annotations before it.
package org.jetbrains.kotlin.psi;

import java.util.List;
import org.jetbrains.kotlin.lexer.KtModifierKeywordToken;

public interface KtModifierListOwner extends KtAnnotated {
    KtModifierList getModifierList();

    boolean hasModifier(KtModifierKeywordToken modifier);

    void addModifier(KtModifierKeywordToken modifier);

    void removeModifier(KtModifierKeywordToken modifier);

    KtAnnotationEntry addAnnotationEntry(KtAnnotationEntry annotationEntry);

    @Override
    default List<KtAnnotationEntry> getAnnotationEntries() {
        KtModifierList list = getModifierList();
        return list == null ? List.of() : list.getAnnotationEntries();
    }
}
