/*
 * Keeps a per-editor flag in user data marking query-method completion as in progress. The getter
 * treats an unset value as false.
 */
package com.telsaria.ampsbb.spring.data.query.method.completion

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key

val QUERY_METHOD_COMPLETION_KEY: Key<Boolean> = Key.create<Boolean>("com.telsaria.amplicode.QUERY_METHOD_COMPLETION_KEY")

var Editor.isQueryMethodCompletionInProgress: Boolean
    get() = getUserData(QUERY_METHOD_COMPLETION_KEY) == true
    set(value) {
        putUserData(QUERY_METHOD_COMPLETION_KEY, value)
    }
