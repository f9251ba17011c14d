/*
 * Marks YAML files as Docker Compose files in a file-based index whose only key is a flag, so
 * callers can test one file or list every flagged file in a scope. A file counts when its
 * lowercased name is a YAML name containing "compose", or when its top-level keys, ignoring those
 * starting with "x-", all belong to a fixed set of Compose keys. The same PSI check runs inside
 * the indexer and directly from isDockerComposeFile when the index cannot be queried.
 */
package com.telsaria.ampintellij.docker.index

import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.indexing.DataIndexer
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.FileContent
import com.intellij.util.indexing.ID
import com.intellij.util.indexing.ScalarIndexExtension
import com.intellij.util.io.EnumeratorStringDescriptor
import com.intellij.util.io.KeyDescriptor
import org.jetbrains.yaml.YAMLFileBasedIndexUtil
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YamlRecursivePsiElementVisitor

class DockerComposeFileIndex : ScalarIndexExtension<String>() {
  companion object {
    val INDEX_NAME = ID.create<String, Void>("com.telsaria.ampintellij.docker.index.DockerComposeFileIndex")

    /**
     * Single key stored for each matching file; its value is null (Void), so the key's presence is
     * the whole result.
     */
    const val COMPOSE_FILE_FLAG = "docker.compose.file"

    fun isDockerComposeFile(psiFile: PsiFile): Boolean {
      // Index lookups are unavailable in dumb mode, and a file with no VirtualFile cannot be
      // looked up, so the PSI is inspected directly.
      if (DumbService.isDumb(psiFile.project) || psiFile.virtualFile == null) {
        return checkComposeFile(psiFile)
      }

      return isDockerComposeFile(psiFile.project, psiFile.virtualFile)
    }

    fun isDockerComposeFile(project: Project, file: VirtualFile): Boolean = FileBasedIndex.getInstance()
        .getFileData(INDEX_NAME, file, project)
        .containsKey(COMPOSE_FILE_FLAG)

    fun getDockerComposeFiles(filter: GlobalSearchScope) = FileBasedIndex.getInstance()
      .getContainingFiles(INDEX_NAME, COMPOSE_FILE_FLAG, filter)
      .toList()

    fun getDockerComposeFiles(project: Project) = getDockerComposeFiles(GlobalSearchScope.projectScope(project))

    /**
     * A file whose top-level keys include any other non-"x-" key fails the content check.
     */
    private val ALLOWED_TOP_LEVEL_KEYS = setOf(
      "version",
      "name",
      "services",
      "volumes",
      "configs",
      "secrets",
      "networks",
      "include",
    )

    private fun checkComposeFile(psiFile: PsiFile): Boolean {
      var result = false
      // GitLab CI files are rejected before any PSI walk.
      if (isFilenameExcludes(psiFile.name)) {
        return false
      }
      psiFile.accept(object : YamlRecursivePsiElementVisitor() {
        override fun visitDocument(document: YAMLDocument) {
          // Null when the document's top-level value is not a mapping.
          val fileKeys = (document.topLevelValue as? YAMLMapping)?.keyValues?.map { it.keyText }
            ?.filter { !it.startsWith("x-") }?.toSet()
          // Empty or non-mapping documents fall back to the name, here matched case-sensitively,
          // e.g. an empty "my-compose.yaml" gives true.
          if (fileKeys.isNullOrEmpty()) {
            result = psiFile.name.contains("compose")
          } else {
            // Example: {services, x-db} leaves {services}, and nothing remains after subtraction,
            // so true; {services, stages} leaves {stages}, so false.
            if (fileKeys.minus(ALLOWED_TOP_LEVEL_KEYS).isEmpty()) {
              result = true
            }
          }
        }
      })

      return result
    }

    private fun isFilenameExcludes(name: String): Boolean {
      return name.endsWith(".gitlab-ci.yaml") || name.endsWith(".gitlab-ci.yml")
    }
  }

  override fun getName(): ID<String, Void> = INDEX_NAME

  override fun getIndexer(): DataIndexer<String, Void, FileContent> = DataIndexer<String, Void, FileContent> { content: FileContent ->
    val isAllow = isComposeFileName(content.fileName) || checkComposeFile(content.psiFile)

    if (isAllow) {
      mapOf(COMPOSE_FILE_FLAG to null)
    } else {
      emptyMap()
    }
  }

  private fun isComposeFileName(name: String): Boolean = with(name.lowercase()) {
    isYamlFilename(this) && this.contains("compose")
  }
  private fun isYamlFilename(name: String): Boolean = name.endsWith(".yaml") || name.endsWith(".yml")

  override fun getKeyDescriptor(): KeyDescriptor<String> = EnumeratorStringDescriptor.INSTANCE

  /**
   * Raising this number makes the platform rebuild stored index data after the matching rules
   * change.
   */
  override fun getVersion(): Int = 1


  /**
   * Only YAML files reach the indexer.
   */
  override fun getInputFilter(): FileBasedIndex.InputFilter = YAMLFileBasedIndexUtil.getYamlInputFilter()
  override fun dependsOnFileContent(): Boolean = true
}
