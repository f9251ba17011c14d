/*
 * Static lookup of localized texts in the messages.PmBundle resource bundle through one
 * DynamicBundle created when the class loads; message fills the key's placeholders with params and
 * returns the formatted text.
 */
package com.telsaria.ampjpb.msg;

import com.intellij.DynamicBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class PmResourceBundle {
    @NonNls
    private static final String BUNDLE = "messages.PmBundle";
    private static final DynamicBundle INSTANCE = new DynamicBundle(PmResourceBundle.class, BUNDLE);

    private PmResourceBundle() {
    }

    @Nls
    @NotNull
    public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, @NotNull Object... params) {
        return INSTANCE.getMessage(key, params);
    }
}
