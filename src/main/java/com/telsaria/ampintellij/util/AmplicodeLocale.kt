/*
 * Maps template file names to localized variants by the language of the JVM default locale.
 */
package com.telsaria.ampintellij.util

import java.util.Locale

/** The languages the plug-in's screens come in besides English, with the suffix their templates carry. */
enum class AmplicodeLocale(val language: String) {
    RU("ru");

    /**
     * RU gives the suffix _ru.
     */
    val suffix: String get() = "_$language"
}

/**
 * The name of the template in the language of the IDE's locale when the template comes in it (one of the given
 * locales): `screen.html` gives `screen_ru.html`; else the name itself (English).
 */
fun String.toCurrentLocale(vararg locales: AmplicodeLocale): String {
    val current = Locale.getDefault().language
    // When no listed locale has the current language, the name comes back unchanged.
    val locale = locales.firstOrNull { it.language == current } ?: return this
    val dot = lastIndexOf('.')
    // The suffix goes before the last dot: report.v2.html gives report.v2_ru.html, and a name with
    // no dot, such as readme, gives readme_ru.
    return if (dot < 0) this + locale.suffix else substring(0, dot) + locale.suffix + substring(dot)
}

/**
 * JvmName keeps this Java-facing form from clashing with the extension's JVM signature.
 */
@JvmName("toCurrentLocaleOf")
fun toCurrentLocale(name: String, vararg locales: AmplicodeLocale): String = name.toCurrentLocale(*locales)
