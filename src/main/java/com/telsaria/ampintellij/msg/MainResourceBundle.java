/*
 * Loads localized strings from the MainBundle resource bundle through one shared instance. Callers
 * pass either a property key or a Common constant. A Common constant is turned into a key by
 * lower-casing its name. title adds a trailing colon to the message.
 */
package com.telsaria.ampintellij.msg;

import com.intellij.AbstractBundle;

import java.util.Locale;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class MainResourceBundle extends AbstractBundle {
    @NonNls
    private static final String BUNDLE = "messages.MainBundle";

    /**
     * Each constant's lower-cased name is the key, e.g. DONT_SAVE looks up "dont_save", so the
     * bundle must hold a matching entry.
     */
    public enum Common {
        OK,
        CANCEL,
        YES,
        NO,
        NEW,
        OPEN,
        EDIT,
        COPY,
        REMOVE,
        APPLY,
        DISCARD,
        ADD,
        DELETE,
        SAVE,
        DONT_SAVE,
        CREATE,
        IDE,
        DONE,
        WARNING,
        CONTINUE,
        VALIDATION_ERROR
    }

    /**
     * One instance built at class load serves every static lookup.
     */
    private static final MainResourceBundle bundle = new MainResourceBundle();

    protected MainResourceBundle() {
        super(BUNDLE);
    }

    public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, @NotNull Object... params) {
        return bundle.getMessage(key, params);
    }

    public static String message(@NotNull Common common, @NotNull Object... params) {
        // Uses the root-locale toLowerCase, so the key is the same whatever the default locale is.
        return message(common.name().toLowerCase(Locale.ROOT), params);
    }

    /**
     * Appends a colon to the looked-up text, e.g. a message "Name" becomes "Name:".
     */
    @NotNull
    public static String title(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, @NotNull Object... params) {
        return message(key, params) + ":";
    }

}
