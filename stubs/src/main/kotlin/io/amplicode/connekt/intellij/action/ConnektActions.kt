// Stand-in for the Connekt HTTP client plug-in's action helpers: the script of an action event, where new scripts go.
package io.amplicode.connekt.intellij.action

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import io.amplicode.connekt.intellij.script.ConnektScript
import io.amplicode.connekt.intellij.script.toConnektScript

fun AnActionEvent.getConnektScript(): ConnektScript? = getData(CommonDataKeys.PSI_FILE)?.toConnektScript()

enum class ScriptLocation { SCRATCHES, PROJECT }
