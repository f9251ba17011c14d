package com.telsaria.ampsbb.frontend.vscode

data class CaretLocation(val line: Int, val column: Int) {
    /**
     * Builds ":line:column", ":line" or an empty string; a negative line drops the column even if
     * it is non-negative.
     */
    fun createPostfix(): String {
        val strBuilder = StringBuilder()
        if (line >= 0) {
            strBuilder.append(":").append(line)
            if (column >= 0) {
                strBuilder.append(":").append(column)
            }
        }
        return strBuilder.toString()
    }
}
