/*
 * Creates a completion entry with the given text and a possibly null type text shown grayed at its
 * right edge.
 */
package com.telsaria.ampjpb.complition;

import com.intellij.codeInsight.lookup.LookupElementBuilder;

import org.jetbrains.annotations.Nullable;

public class JpbLookupElements {

    public static LookupElementBuilder element(String stringValue, @Nullable String grayedTypeText) {
        return LookupElementBuilder.create(stringValue)
                .withTypeText(grayedTypeText, true);
    }

}
