/*
 * SQL text with caret offset, plus the data source URL and optional user it targets.
 */
package com.telsaria.ampsbb.dbeaver.completion.model

class CompletionRequest(
    val queryString: String,
    val cursorPosition: Int,

    val dataSourceUrl: String,
    val user: String?
)
