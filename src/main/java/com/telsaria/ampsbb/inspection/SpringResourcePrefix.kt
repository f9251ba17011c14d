/*
 * Splits a Spring resource location into a known scheme prefix and the remaining path.
 */
package com.telsaria.ampsbb.inspection

internal enum class SpringResourcePrefix(val prefix: String) {
    /**
     * classpath:somewhere/resources
     */
    CLASSPATH("classpath:"),
    /**
     * classpath*:somewhere/resources
     */
    CLASSPATH_ANY("classpath*:"),

    /**
     * file:somewhere/resources
     */
    FILE("file:"),

    /**
     * http:somewhere/resources
     */
    HTTP("http:"),

    /**
     * somewhere/resources
     */
    NONE("");

    companion object {

        /**
         * Entries are tried in declaration order, and the first prefix the value starts with wins.
         * "file:conf/a.yml" gives FILE and "conf/a.yml". "classpath*:x" does not start with
         * "classpath:", so it gives CLASSPATH_ANY.
         */
        fun parseWithPath(value: String): Pair<SpringResourcePrefix, String> {
            val foundPrefix = entries.firstOrNull { value.startsWith(it.prefix) }
            return if (foundPrefix != null) {
                foundPrefix to value.substring(foundPrefix.prefix.length)
            } else {
                NONE to value
            }
        }
    }
}
