/*
 * Builds the new project's files by downloading a generated archive from start.spring.io and
 * turning each archive entry into a wizard asset. setupAssets first adds the Gradle ignore assets
 * when git is enabled. It then downloads the zip synchronously under a cancellable progress
 * dialog, shows an error notification and rethrows if that fails, and unpacks the entries into
 * template files. The download URL is built from the parent step's fields. The boot version is
 * rewritten into the server's format, and the Java version is clamped to the compatibility range
 * for that boot version.
 */
package com.telsaria.ampsbb.create.wizard

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.util.CompatibilityMatrix
import com.telsaria.ampsbb.util.findRangeByMajorAndMinor
import com.intellij.ide.fileTemplates.impl.CustomFileTemplate
import com.intellij.ide.projectWizard.generators.AssetsNewProjectWizardStep
import com.intellij.ide.starters.local.GeneratorTemplateFile
import com.intellij.ide.starters.local.StandardAssetsProvider
import com.intellij.ide.wizard.GitNewProjectWizardData
import com.intellij.notification.NotificationType
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.JavaSdk
import com.intellij.openapi.util.Version
import com.intellij.util.io.HttpRequests
import com.intellij.util.io.delete
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import kotlin.io.path.extension
import kotlin.io.path.nameWithoutExtension
import com.intellij.openapi.util.Key

internal class AssetSelectorStep(val parent: NewSpringBuddyWizardStep) :
    AssetsNewProjectWizardStep(parent)
{
  private val ignoreGitFilenames: Set<String> = setOf(".gitignore", ".gitattributes")
  /**
   * Maven wrapper and help files are dropped from the archive, and isNeedIgnoreAsset also drops
   * every path under ".mvn/".
   */
  private val ignoreMavenFilenames: Set<String> = setOf("HELP.md", "mvnw", "mvnw.cmd", "mvnw.cmd")

  override fun setupAssets(project: Project) {
    val gitData = GitNewProjectWizardData.getGitData(this)
    // A null gitData, when no git step is present, counts as git disabled.
    if (gitData?.git == true) {
      val assetsProvider = StandardAssetsProvider()
      addAssets(assetsProvider.gradleIgnoreAssets)
    }
    // On failure the notification shows the exception message, or an empty string if there is
    // none, and getOrThrow rethrows, so no archive entries are added.
    val projectZip = runCatching { downloadProjectZip(project) }
        .onFailure {
          HNotificationManager.getInstance(project).showNotification(
              SpringBundle.message("newProject.unableToDownloadProject", it.message ?: ""), NotificationType.ERROR)
        }
        .getOrThrow()
    try {
      addProjectAssets(projectZip)
    } finally {
      // The finally block still sets the flag and deletes the temp zip when unpacking throws;
      // which key is set depends on whether a whole project or a module is being created.
      project.putUserData(if (context.isCreatingNewProject) JUST_CREATED_AMPLICODE_PROJECT else JUST_CREATED_AMPLICODE_MODULE, true)
      projectZip.delete()
    }
  }

  private fun downloadProjectZip(project: Project): Path {
    val progressManager = ProgressManager.getInstance()
    val file = progressManager.runProcessWithProgressSynchronously<Path, Exception>({
      val progressIndicator = progressManager.progressIndicator
      downloadSpringProjectFromSpringIO(progressIndicator)
    }, SpringBundle.message("newProject.downloading"), true, project)
    // A null result becomes an IllegalStateException, which the runCatching in setupAssets
    // reports.
    return checkNotNull(file) { "Server sent empty data" }
  }

  private fun addProjectAssets(tempFile: Path) {
    // use closes the zip before setupAssets deletes the file.
    ZipFile(tempFile.toFile()).use { zipFile ->
      zipFile.entries().asSequence()
          .filterNot {
            it.isDirectory
          }
          .filterNot {
            // Matching is on the full entry path, so ".gitignore" is skipped at the archive root
            // but "sub/.gitignore" is kept.
            isNeedIgnoreAsset(it.name)
          }
          .mapNotNull {
            createAsset(zipFile, it)
          }
          .forEach {
            addAssets(it)
          }
    }
  }

  private fun isNeedIgnoreAsset(fileRelativePath: String): Boolean {
    return fileRelativePath in ignoreGitFilenames ||
        fileRelativePath in ignoreMavenFilenames ||
        fileRelativePath.startsWith(".mvn/")
  }

  private fun createAsset(zip: ZipFile, entry: ZipEntry): GeneratorTemplateFile {
    val fileRelativePath = entry.name
    val fileName = Paths.get(fileRelativePath).fileName
    // For example, "src/main/resources/application.properties" gives the name "application" and
    // the extension "properties".
    val template = CustomFileTemplate(fileName.nameWithoutExtension, fileName.extension)
    var entryText = zip.readText(entry)
    // Every entry named exactly pom.xml, at any depth, goes through PomXmlConfigurator; if it
    // returns null, the original text is kept.
    if (template.name == "pom" && template.extension == "xml") {
      val project = parent.context.project
      if (project != null) {
        val pomConfigurator = PomXmlConfigurator(project)
        entryText = pomConfigurator.removeVersionFromPom(entryText) ?: entryText
      }
    }
    // Without this wrapping, the template engine would expand "$" and "#" sequences in the source
    // files.
    template.text = escapeVelocityKeywords(entryText)
    template.isReformatCode = true
    return GeneratorTemplateFile(fileRelativePath, template)
  }

  // Wraps the text in a Velocity unparsed block so the template engine leaves it as is.
  private fun escapeVelocityKeywords(s: String): String {
    return "#[[$s]]#"
  }

  private fun ZipFile.readText(entry: ZipEntry): String {
    return getInputStream(entry).use { contentStream ->
      contentStream.bufferedReader().use {
        // Kotlin's bufferedReader reads the entry as UTF-8 by default.
        it.readText()
      }
    }
  }

  private fun downloadSpringProjectFromSpringIO(progressIndicator: ProgressIndicator): Path {
    // The temp file is named after the project and deleted by setupAssets once unpacking ends.
    val tempFile = Files.createTempFile(parent.name, ".zip")
    return HttpRequests.request(buildProjectUrl())
        .readTimeout(DEFAULT_READ_TIMEOUT_MS)
        .connectTimeout(DEFAULT_CONNECT_TIMEOUT_MS)
        .connect {
          // saveToFile streams the response into the temp file, reports progress to the indicator
          // and returns that path.
          return@connect it.saveToFile(tempFile, progressIndicator)
        }
  }

  private fun buildProjectUrl(): String {
    // Packaging falls back to "jar", language is lowercased, text fields are URL-encoded and the
    // description is fixed.
    return "https://start.spring.io/starter.zip?type=${buildSystem()}&language=${parent.language.lowercase()}&bootVersion=${bootVersion()}&packaging=${
      parent.packaging?.id ?: "jar"
    }&javaVersion=${javaVersion()}&groupId=${encodeParam(parent.groupId)}&artifactId=${encodeParam(parent.artifactId)}&name=${encodeParam(parent.name)}&description=Spring%20Boot%20project&packageName=${encodeParam(parent.packageName)}"
  }

  private fun encodeParam(value: String?): String {
    // A null value is sent as the text "null".
    return URLEncoder.encode(value.toString(), StandardCharsets.UTF_8)
  }

  private fun bootVersion(): String {
    val bootVersion = parent.springVersion ?: return "3.0.0"
    // For example, "3.2.0.BUILD-SNAPSHOT" becomes "3.2.0.SNAPSHOT", and the second branch below
    // then turns it into "3.2.0-SNAPSHOT".
    val versionId = bootVersion.id.replace(".BUILD-SNAPSHOT", ".SNAPSHOT")
    return when {
      // For example, "2.7.5.RELEASE" becomes "2.7.5".
      versionId.endsWith(".RELEASE") -> versionId.substringBefore(".RELEASE")
      // A fourth version component becomes a qualifier, e.g. "3.1.0.M1" -> "3.1.0-M1"
      versionId.count { it == '.' } > 2 -> {
        val lastDotPosition = versionId.lastIndexOf('.')
        versionId.substring(0, lastDotPosition) + "-" + versionId.substring(lastDotPosition + 1)
      }
      else -> versionId
    }
  }

  private fun buildSystem(): String {
    // Any other label throws an IllegalStateException, which leaves the download and is reported
    // by setupAssets.
    return when (parent.buildSystem) {
      "Gradle - Groovy" -> "gradle-project"
      "Gradle - Kotlin" -> "gradle-project-kotlin"
      "Maven" -> "maven-project"
      else -> error("Unknown project build system ${parent.buildSystem}")
    }
  }

  /**
   * The function returns "17" when the SDK, its language level or the boot version is missing or
   * cannot be parsed. It returns the SDK's version unchanged when the matrix has no range for the
   * boot version. If the range were 17 to 19 and the SDK level 21, it would send the range start,
   * 17.
   */
  private fun javaVersion(): String {
    val defaultJavaVersion = "17"
    val sdk = parent.sdk ?: return defaultJavaVersion
    val sdkVersion = JavaSdk.getInstance().getVersion(sdk)
    val selectedJava = sdkVersion?.maxLanguageLevel?.toJavaVersion()?.toString() ?: return defaultJavaVersion
    val selectedJavaVersion = Version.parseVersion(selectedJava) ?: return defaultJavaVersion
    val selectedBootVersion = Version.parseVersion(parent.springVersion?.id ?: return defaultJavaVersion) ?: return defaultJavaVersion

    val boot2JdkRange = CompatibilityMatrix.boot2Jdk.findRangeByMajorAndMinor(selectedBootVersion) ?: return selectedJava
    val javaVersionToSet = if (boot2JdkRange.contains(selectedJavaVersion)) {
      selectedJava
    } else {
      boot2JdkRange.start.toString()
    }
    return javaVersionToSet
  }

  companion object {

    /**
     * Both timeouts are in milliseconds and apply to the archive download request.
     */
    const val DEFAULT_READ_TIMEOUT_MS = 10_000
    const val DEFAULT_CONNECT_TIMEOUT_MS = 5_000
  }
}

private const val DEFAULT_JAVA_VERSION = "17"

/**
 * setupAssets sets this flag to true on the project when a whole project is created, and sets
 * JUST_CREATED_AMPLICODE_MODULE instead when a module is added.
 */
internal val JUST_CREATED_AMPLICODE_PROJECT = Key.create<Boolean>("com.telsaria.amplicode.spring.JUST_CREATED_AMPLICODE_PROJECT")

internal val JUST_CREATED_AMPLICODE_MODULE = Key.create<Boolean>("com.telsaria.amplicode.spring.JUST_CREATED_AMPLICODE_MODULE")
