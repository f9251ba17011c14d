/*
 * Edits a pgAdmin servers JSON object and its pgpass file together inside write command actions.
 * Creating adds a numbered entry and fills it through updateServer. Updating sets a default pass
 * file path and finds the old pgpass line before it applies the changes, then writes, keeps or
 * removes that line. Deleting removes the pgpass line and then the JSON property.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item.containers

import com.telsaria.ampintellij.docker.container.ComposeServiceDescriptor
import com.intellij.json.psi.JsonElementGenerator
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonPsiUtil
import com.intellij.json.psi.impl.JsonPsiImplUtils
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.findDocument

class PgAdminServerWriter(private val project: Project, private val pgAdminService: ComposeServiceDescriptor) {

  private val jsonGenerator = JsonElementGenerator(project)

  fun createServer(serversObject: JsonObject, password: String?, init: ServerObjectPsiModel.() -> Unit) {
    // The new id is one more than the largest numeric key, and non-numeric keys are ignored: keys
    // "1" and "7" give "8", and no numeric keys give "1".
    val lastId = serversObject.propertyList.mapNotNull { it.name.toIntOrNull() }.maxOrNull() ?: 0
    val id = (lastId + 1).toString()
    WriteCommandAction.runWriteCommandAction(project) {
      val property = JsonPsiUtil.addProperty(serversObject, jsonGenerator.createProperty(id, "{}"), false) as? JsonProperty ?: return@runWriteCommandAction
      val serverObject = ServerObjectPsiModel.getInstance(property) ?: return@runWriteCommandAction
      updateServer(serverObject, password, true, init)
    }
  }

  fun deleteServer(serverObject: ServerObjectPsiModel) {
    WriteCommandAction.runWriteCommandAction(project) {
      val pgpassDocument: Document? = serverObject.passFile?.let {
        pgAdminService.resolveVolumeFileSource(it)?.findDocument()
      }
      if (pgpassDocument != null) {
        // delete line in pgpass file
        val lineNumber = serverObject.findPassFileLineNumber(pgpassDocument)
        if (lineNumber != null) {
          // The range end includes the line separator, so the whole line goes and no blank line is
          // left behind.
          pgpassDocument.deleteString(
            pgpassDocument.getLineStartOffset(lineNumber),
            pgpassDocument.getLineEndOffset(lineNumber) + pgpassDocument.getLineSeparatorLength(lineNumber)
          )
        }
      }
      // delete json property
      serverObject.psi?.let { JsonPsiImplUtils.delete(it) }
    }
  }

  fun updateServer(serverObject: ServerObjectPsiModel,
                   password: String? = null,
                   removeEmptyPassword: Boolean = false,
                   update: (ServerObjectPsiModel) -> Unit = {}) {
    WriteCommandAction.runWriteCommandAction(project) {
      if (serverObject.passFile.isNullOrBlank()) serverObject.passFile = "/pgadmin4/pgpass"
      val pgpassDocument: Document? = serverObject.passFile
          ?.let { pgAdminService.resolveVolumeFileSource(it) }
          ?.findDocument()
      // The line is looked up before update runs, so it is matched with the server's old fields
      // before they change.
      val pgpassLine: TextRange? = pgpassDocument?.let { serverObject.findPassFileLineRange(it) }

      update.invoke(serverObject)

      if (pgpassDocument != null) {
        // With no new password and removal not requested, the fifth colon-separated field of the
        // old line is kept; limit 5 keeps colons inside the password, so "h:5432:db:u:a:b" yields
        // "a:b".
        val passwordToSet = if (password == null && !removeEmptyPassword) {
          pgpassLine?.let { it.subSequence(pgpassDocument.charsSequence).split(":", limit = 5).getOrNull(4) }
        } else password
        if (passwordToSet != null) {
          val newPgPassLine: String? = serverObject.createPassFileLine(passwordToSet)
          if (newPgPassLine != null) {
            if (pgpassLine != null) {
              pgpassDocument.replaceString(pgpassLine.startOffset, pgpassLine.endOffset, newPgPassLine)
            } else {
              // With no existing line, the new one goes first with its own newline.
              pgpassDocument.insertString(0, newPgPassLine + "\n")
            }
          }
        } else if (pgpassLine != null) {
          // A null password removes the old entry; only the line text is deleted, and its
          // separator stays.
          pgpassDocument.deleteString(pgpassLine.startOffset, pgpassLine.endOffset)
        }
      }
    }

  }

  fun updatePassword(serverObject: ServerObjectPsiModel, password: String?) {
    updateServer(serverObject, password, true)
  }

}
