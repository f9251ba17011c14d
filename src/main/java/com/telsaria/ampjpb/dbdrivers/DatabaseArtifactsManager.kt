/*
 * Resolves JDBC driver artifacts for database types. It reads a driver list as XML, from a local
 * cache file or a URL taken from the registry, and parses it into Artifact, ArtifactVersion and
 * Item objects held in memory. Callers look up the latest version for a type. Plain files and
 * Maven coordinates are downloaded into a per-version directory under the download path, and
 * native archives are then unpacked. loadDriverAndRunAction tries to load each type's driver class
 * and hands the types that fail to the driver download extension before running its action. The
 * artifact set is filled once, lazily and under a lock, and every lookup goes through it.
 */
package com.telsaria.ampjpb.dbdrivers

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.action.creation.ds.DataStoreManagerExtension
import com.telsaria.ampjpb.action.creation.ds.DbDriversManagerExtension
import com.telsaria.ampjpb.db.ddl.DbUtils
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.model.dbtype.UnknownType
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressIndicatorProvider
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.ArrayUtil
import com.intellij.util.PathUtil
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.download.DownloadableFileService
import com.intellij.util.download.impl.DownloadableFileSetDescriptionImpl
import com.intellij.util.io.HttpRequests
import com.intellij.util.io.ZipUtil
import com.thoughtworks.xstream.io.HierarchicalStreamReader
import com.thoughtworks.xstream.io.xml.XppReader

import io.github.xstream.mxparser.MXParser

import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets

import kotlin.io.path.getLastModifiedTime
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.datetime.Clock
import kotlinx.datetime.toKotlinInstant

import org.eclipse.aether.repository.RemoteRepository
import org.eclipse.aether.resolution.ArtifactResolutionException
import org.jetbrains.idea.maven.aether.ArtifactKind
import org.jetbrains.idea.maven.aether.ArtifactRepositoryManager
import org.jetbrains.idea.maven.aether.ProgressConsumer

/**
 * Application-level service obtained through getInstance. dispose does nothing, so the parsed list
 * and the repository list stay for the service's whole lifetime.
 */
class DatabaseArtifactsManager : Disposable {

    /**
     * Filled on first access by ensureArtifactsInitializedAndGet, and only with artifacts whose
     * name is in artifactNameToDriverClass. An empty set counts as not loaded, so a list that
     * yields no known artifacts is fetched and parsed again on every call.
     */
    private val artifacts: MutableSet<Artifact> = mutableSetOf()
    /**
     * Created on the first Maven resolution and reused by every later one.
     */
    private var myDefaultRepositories: List<RemoteRepository>? = null

    /**
     * Downloading and persisting are left to DbDriversManagerExtension, and successCallback is
     * handed over unchanged.
     */
    fun downloadDriversAndSaveState(project: Project, dbTypes: List<DbType>, successCallback: Runnable) {
        DbDriversManagerExtension.getInstance().downloadDriversAndSaveState(project, dbTypes, successCallback)
    }

    /**
     * Wraps one possibly null value in an array; a null entry is dropped by filterNotNull in the
     * array overload.
     */
    fun loadDriverAndRunAction(project: Project, dbProperties: DbProperties?, action: () -> Unit) =
        loadDriverAndRunAction(project, arrayOf(dbProperties), action)

    /**
     * Collects the distinct known types whose driver class throws ClassNotFoundException when
     * loaded. The action runs at once when none fail; otherwise it runs only if the download
     * extension invokes the success callback.
     */
    fun loadDriverAndRunAction(project: Project, dbProperties: Array<DbProperties?>, action: () -> Unit) {
        val dbDriversManager = DbDriversManager.getInstance(project)

        // check that the driver exists locally and can be loaded
        val dbTypeWithoutDrivers = dbProperties
            .filterNotNull()
            .map { it.type }
            .filter { it !is UnknownType }
            .distinct()
            .filter {
                try {
                    // A type with no driverClass counts as available, because the let yields null
                    // and the filter then returns false.
                    it.driverClass?.let { driverClass ->
                        dbDriversManager.loadDriver(project, driverClass)
                    }
                    false
                } catch (_: ClassNotFoundException) {
                    true // driver can't be loaded
                }
            }

        // Runs before either branch, so credentials are applied even when drivers still have to be
        // downloaded.
        DataStoreManagerExtension.getInstance().applyInitialCredentials(project, dbProperties.filterNotNull().toTypedArray())

        if (dbTypeWithoutDrivers.isEmpty()) {
            action()
        } else {
            downloadDriversAndSaveState(project, dbTypeWithoutDrivers) { action() }
        }
    }

    /**
     * Returns null when the type has no driver class or no artifact matches it. The download is
     * skipped when isAllDownloaded finds every applicable item's classpath files on disk.
     */
    fun downloadLastArtifact(dbType: DbType): ArtifactVersion? {
        val artifactVersion = getLatestArtifactVersion(dbType) ?: return null
        if (!isAllDownloaded(artifactVersion)) {
            downloadArtifact(artifactVersion)
        }
        return artifactVersion
    }

    /**
     * The lookup goes through loadArtifactsWithModalProgress, so the first call may fetch the list
     * under modal progress.
     */
    fun getLatestArtifactVersion(dbType: DbType): ArtifactVersion? {
        val driverClass = dbType.driverClass ?: return null
        val artifact = findArtifactByDriverClass(driverClass) ?: return null
        return getLatest(artifact)
    }

    /**
     * versions is a LinkedHashSet kept in document order, so this is the last version element read
     * for the artifact. An artifact with no versions makes last() throw NoSuchElementException.
     */
    fun getLatest(artifact: Artifact): ArtifactVersion {
        return artifact.versions.last()
    }

    /**
     * Order matters. Non-Maven files for this OS are fetched first, then Maven items are resolved
     * into the same directory, then NATIVE archives are unpacked from the files already
     * downloaded.
     */
    fun downloadArtifact(version: ArtifactVersion) {
        val dir: File = getArtifactDir(version)

        val toDownload = version.items
            .filter { it.os.applicable && it.type != Item.Type.MAVEN  }
            .map { DownloadableFileService.getInstance().createFileDescription(it.url, it.name) }

        val description = DownloadableFileSetDescriptionImpl(version.artifact.name, version.version, toDownload)
        // An artifact with only Maven items produces no file descriptions, so no downloader is
        // created.
        if (!description.files.isEmpty()) {
            val downloader = DownloadableFileService.getInstance().createDownloader(description)
            downloader.download(dir)
        }

        // Any resolution failure reaches the caller as an IOException that wraps the cause.
        try {
            downloadMavenItems(version, dir)
        } catch (e: Exception) {
            throw IOException("Download from maven failed", e)
        }

        unpackZippedItems(version)
    }

    private fun downloadMavenItems(version: ArtifactVersion, artifactDir: File?) {
        for (item in version.items) {
            if (item.type == Item.Type.MAVEN && item.os.applicable) {
                resolveMavenItem(artifactDir, item, true /*download*/)
            }
        }
    }

    /**
     * item.url holds Maven coordinates, either group:artifact:version or
     * group:artifact:classifier:version; for example "g:a:natives:1.2" gives classifier "natives"
     * and version "1.2". The manager's offline flag is !download, so a resolve-only call only
     * finds files already present.
     */
    private fun resolveMavenItem(artifactDir: File?, item: Item, download: Boolean): Collection<File> {
        val indicator: ProgressIndicator? = ProgressIndicatorProvider.getGlobalProgressIndicator()
        // Choice index 0 selects the downloading text and 1 the resolving text.
        indicator?.text = LiquibaseResourceBundle.message("progress.text.choice.downloading.resolving", if (download) 0 else 1, item.url)

        // Forwards repository messages to text2 and reports the indicator's cancel state; DEAF is
        // used when no global indicator exists.
        val progressConsumer = if (indicator != null) object : ProgressConsumer {
            override fun consume(message: String) { indicator.text2 = message }
            override fun isCanceled(): Boolean = indicator.isCanceled
        } else ProgressConsumer.DEAF

        val manager = ArtifactRepositoryManager(artifactDir, getRepositories(), progressConsumer, !download)
        val coords = StringUtil.split(item.url, ":")

        val shortForm = coords.size == 3
        if (!shortForm && coords.size != 4) {
            throw IOException("Illegal maven coordinates " + item.url + " should be group:artifact:version")
        }
        val groupId = coords[0]
        val artifactId = coords[1]
        val version = if (shortForm) coords[2] else coords[3]
        // The short form has no classifier, and the empty string makes getArtifactKind return
        // ArtifactKind.ARTIFACT.
        val classifier = if (shortForm) "" else coords[2]

        val kind: ArtifactKind = getArtifactKind(item, classifier)
        val artifacts = manager.resolveDependencyAsArtifactStrict(groupId, artifactId, version, kind, true, emptyList())

        return artifacts.map { it.file }
    }

    /**
     * Tries the classifier with a jar extension first, then the classifier as an extension with no
     * classifier. If neither matches, it throws IOException.
     */
    private fun getArtifactKind(item: Item, classifier: String): ArtifactKind {
        if (StringUtil.isEmpty(classifier)) return ArtifactKind.ARTIFACT
        return ArtifactKind.find(classifier, "jar") ?:
                ArtifactKind.find("", classifier) ?:
                throw IOException("Unknown kind " + classifier + " in " + item.url)
    }

    private fun getRepositories(): List<RemoteRepository> {
        if (myDefaultRepositories == null) {
            myDefaultRepositories = ArtifactRepositoryManager.createDefaultRemoteRepositories()
        }
        return myDefaultRepositories ?: emptyList()
    }

    /**
     * Only NATIVE items applicable to the current OS are unpacked.
     */
    private fun unpackZippedItems(version: ArtifactVersion) {
        val dir = getArtifactDir(version)
        version.items
            .filter { it.os.applicable && it.type == Item.Type.NATIVE }
            .forEach { unpackZipIfNeeded(dir, version, it) }
    }

    private fun unpackZipIfNeeded(dir: File, version: ArtifactVersion, item: Item): File? {
        val archive = File(dir, item.name)
        return unpackZipIfNeeded(archive, version)
    }

    /**
     * Returns null when the archive was never downloaded. Otherwise it returns the unpack
     * directory, even when extraction failed and that directory was deleted.
     */
    private fun unpackZipIfNeeded(archive: File, version: ArtifactVersion): File? {
        if (!archive.exists()) return null

        val out = getUnpackPath(archive, version)
        val name = archive.name

        extractLibrary(archive, out, name)

        return out
    }

    /**
     * Extraction is skipped when the target already exists and is non-empty. On IOException the
     * partial output is deleted, so the next call extracts again.
     */
    private fun extractLibrary(archive: File, out: File, name: String) {
        if (!isExtracted(out)) {
            ProgressIndicatorProvider.getGlobalProgressIndicator()?.text2 = MainResourceBundle.message("progress.details.extracting", name)
            try {
                ZipUtil.extract(archive.toPath(), out.toPath(), null, true)
            } catch (e: IOException) {
                logger.warn("Failed to extract $name", e)
                FileUtil.delete(out)
            }
        }
    }

    /**
     * A directory that exists but is empty counts as not extracted.
     */
    private fun isExtracted(out: File): Boolean = out.exists() && !ArrayUtil.isEmpty(out.list())

    /**
     * The layout is NATIVE_LIBS_ROOT/artifact id/version/archive name without extension; for
     * example x.zip in version 1.0 of artifact a goes to NATIVE_LIBS_ROOT/a/1.0/x.
     */
    fun getUnpackPath(archive: File, version: ArtifactVersion): File {
        val name = FileUtil.getNameWithoutExtension(archive)
        return File(File(File(DbUtils.NATIVE_LIBS_ROOT, version.artifact.id), version.version), name)
    }

    /**
     * Items not applicable to this OS count as downloaded. An applicable item needs a non-null
     * classpath whose files all exist. For Maven items getClassPaths resolves without downloading
     * and caches the result on the Item.
     */
    fun isAllDownloaded(version: ArtifactVersion): Boolean {
        val artifactDir = getArtifactDir(version)
        return version.items.all { val classPaths = it.getClassPaths(this, artifactDir); !it.os.applicable || (classPaths != null && classPaths.all { t -> t.exists() }) }
    }

    /**
     * Starts with the driver's own library paths that exist. If driver.id matches an artifact's
     * driver class and driver.version matches one of its versions, the existing classpath files of
     * that version are added; with no matching version, only the libraries are returned.
     */
    fun getExistsClasspathElements(driver: DbDriver): List<File> {
        val result = mutableListOf<File>()

        result.addAll(driver.libraries.map(::File).filter { it.exists() })

        val id = driver.id
        if (id != null) {
            val artifact = findArtifactByDriverClass(id)
            if (artifact != null) {
                val version = artifact.versions.firstOrNull { it.version == driver.version } ?: return result
                result.addAll(getClasspathElements(version).filter { it.exists() })
            }
        }
        return result
    }

    /**
     * Takes every item whatever its OS; items whose classpath could not be resolved contribute
     * nothing.
     */
    private fun getClasspathElements(version: ArtifactVersion): List<File> {
        val artifactDir = getArtifactDir(version)
        return version.items.flatMap { item -> item.getClassPaths(this, artifactDir) ?: mutableListOf() }
    }

    /**
     * Compares against artifact.driverClass, which comes from artifactNameToDriverClass and not
     * from the XML.
     */
    fun findArtifactByDriverClass(id: String) = loadArtifactsWithModalProgress().firstOrNull { it.driverClass == id }

    @RequiresEdt
    fun loadArtifactsWithModalProgress(): Collection<Artifact> = ensureArtifactsInitializedAndGet(true)

    @RequiresBackgroundThread
    fun loadArtifactsBlocking(): Collection<Artifact> = ensureArtifactsInitializedAndGet(false)

    /**
     * Synchronized so concurrent first callers fetch and parse only once; a waiting caller then
     * finds the set filled. The live mutable set is returned, not a copy.
     */
    @Synchronized
    private fun ensureArtifactsInitializedAndGet(initializeWithModalProgress: Boolean): MutableSet<Artifact> {
        if (artifacts.isEmpty()) {
            val artifactsRawData = this.loadArtifactsData(initializeWithModalProgress)
            // Null data means no usable cache and no network result, so the set stays empty and
            // the next call tries again.
            if (artifactsRawData != null) {
                val bytes = artifactsRawData.toByteArray(Charsets.UTF_8)
                val inputStreamReader = InputStreamReader(bytes.inputStream(), StandardCharsets.UTF_8)
                // An IOException from reloadArtifacts for an unexpected root element propagates to
                // the caller.
                reloadArtifacts(XppReader(inputStreamReader, MXParser()))
            }
        }
        return artifacts
    }

    /**
     * The modal branch runs a cancellable modal task with a 3000 ms connect timeout. The
     * background branch uses the default 10000 ms and no indicator.
     */
    private fun loadArtifactsData(withModalProgress: Boolean): String? {
        if (withModalProgress) {
            return ProgressManager.getInstance().run(object : Task.WithResult<String?, Exception>(
                null,
                "Loading Database Drivers List...",
                true
            ) {
                override fun compute(ind: ProgressIndicator): String? = loadRemoteArtifactsSource(progressIndicator = ind, connectTimeout = 3000)
            })
        } else {
            return this.loadRemoteArtifactsSource()
        }
    }

    /**
     * Load remote source data (XML)
     */
    private fun loadRemoteArtifactsSource(
        useCache: Boolean = true,
        progressIndicator: ProgressIndicator? = null,
        connectTimeout: Int = 10000
    ): String? {
        // Sources are tried in order: the cache while it is under two days old, then the network,
        // then the cache of any age after an IOException.
        val localArtifactListPath = getLocalArtifactListPath()

        if (useCache) {
            val s = loadCachedLocalArtifact(localArtifactListPath)
            if (s != null) return s
        }

        // An empty registry value returns null here, even when an expired cache file exists.
        val remoteUrl = Registry.stringValue("amplicode.registry.key.jdbc.drivers.url")
        if (remoteUrl.isEmpty()) {
            return null
        }

        try {
            val jdbcDriversSource: String = HttpRequests
                .request(remoteUrl)
                .connectTimeout(connectTimeout)
                .readString(progressIndicator)

            // A cancel during the read throws here, before the cache file is overwritten.
            progressIndicator?.checkCanceled()

            // A failed cache write is only logged, and the fetched text is still returned.
            try {
                FileUtil.writeToFile(localArtifactListPath, jdbcDriversSource)
            } catch (e: Exception) {
                logger.warn("Failed write to local JDBC artifacts file", e)
            }
            return jdbcDriversSource
        } catch (e: IOException) {
            logger.warn("Failed to load JDBC driver files information from $remoteUrl.\nPlease check your internet connection.")

            // This fallback accepts the file however old it is.
            if (localArtifactListPath.exists()) {
                return try {
                    FileUtil.loadFile(localArtifactListPath)
                } catch (e: Exception) {
                    logger.warn("Failed to load local JDBC artifacts file", e)
                    null
                }
            }
            return null
        }
    }

    /**
     * Returns null when the file is missing, expired or unreadable. For example, a file modified
     * at noon on day 1 is still served at noon on day 3, and not after.
     */
    private fun loadCachedLocalArtifact(localArtifactListPath: File): String? {
        if (localArtifactListPath.exists()) {
            try {
                // the cached list stays valid for two days after its last modification
                var cacheExpirationTime = localArtifactListPath.toPath().getLastModifiedTime().toInstant().toKotlinInstant()
                cacheExpirationTime = cacheExpirationTime.plus(2.toDuration(DurationUnit.DAYS))
                val currentTime = Clock.System.now()
                if (currentTime <= cacheExpirationTime) {
                    return FileUtil.loadFile(localArtifactListPath)
                }
            } catch (e: Exception) {
                return null
            }
        }
        return null
    }

    /**
     * Clears the set before parsing. The root must be named artifacts, and children with other
     * names are ignored.
     */
    private fun reloadArtifacts(reader: HierarchicalStreamReader) {
        artifacts.clear()

        if ("artifacts" != reader.nodeName) throw IOException("Unexpected root: " + reader.nodeName)

        while (reader.hasMoreChildren()) {
            reader.moveDown()
            val currNodeName = reader.nodeName
            if (currNodeName == "artifact") readArtifact(reader)
            reader.moveUp()
        }
    }

    /**
     * Without an id attribute, the id is the name stripped of characters other than letters,
     * digits, dot, space, underscore and hyphen, with a trailing " 8" trimmed; "MySQL Connector/J
     * 8" becomes "MySQL ConnectorJ". If an artifact with the same name is already in the set, this
     * one is skipped.
     */
    private fun readArtifact(reader: HierarchicalStreamReader) {
        var id = reader.getAttribute("id")
        val name = reader.getAttribute("name")

        if (id == null) {
            id = StringUtil.trimEnd(Regex("[^a-zA-Z0-9. _-]").replace(name, ""), " 8")
        }
        if (artifacts.stream().anyMatch { it.name == name }) {
            return
        }

        val artifact = Artifact(id, name)

        // An artifact either has version children or is itself one version, with the version
        // attribute on the artifact element.
        if (reader.getAttribute("version") == null) {
            while (reader.hasMoreChildren()) {
                reader.moveDown()
                val version = reader.nodeName
                when (version) {
                    "version" -> readArtifactVersion(reader, artifact)
                }
                reader.moveUp()
            }
        } else {
            readArtifactVersion(reader, artifact)
        }
        // Artifacts whose name is missing from the map are parsed and then dropped.
        val driverClass = artifactNameToDriverClass[artifact.name];
        if (driverClass != null) {
            artifact.driverClass = driverClass
            artifacts.add(artifact)
        }
    }

    /**
     * Children other than item are ignored, and items rejected by readItem are left out.
     */
    private fun readArtifactVersion(reader: HierarchicalStreamReader, artifact: Artifact) {
        val version = reader.getAttribute("version")
        val items = ArrayList<Item>()

        while (reader.hasMoreChildren()) {
            reader.moveDown()
            if ("item" == reader.nodeName) {
                val item = readItem(reader)
                if (item != null) {
                    items.add(item)
                }
            }
            reader.moveUp()
        }

        val av = ArtifactVersion(artifact, version, items)
        artifact.versions.add(av)
    }

    /**
     * The name defaults to the file name of the URL, and the type attribute is matched ignoring
     * case. With no known type, names starting with sqlserver or jtds and ending in win-auth.jar
     * become NATIVE and all others JAR. A non-Maven URL that does not end in .jar (ignoring case)
     * drops the item. Without a known os attribute, a name containing "win" gives WIN, otherwise
     * ANY.
     */
    private fun readItem(reader: HierarchicalStreamReader): Item? {
        val url = reader.getAttribute("url")
        val typeName = reader.getAttribute("type")
        val name = reader.getAttribute("name") ?: PathUtil.getFileName(url)

        var type = Item.Type.values().firstOrNull { it.name.equals(typeName, true) }
        if (type == null) {
            type = if ((name.startsWith("sqlserver") || name.startsWith("jtds")) && name.endsWith("win-auth.jar")) Item.Type.NATIVE else Item.Type.JAR
        }
        if (!url!!.endsWith(".jar", true) && type != Item.Type.MAVEN) {
            return null
        }

        val osName = reader.getAttribute("os")
        var os = if (osName != null) Item.OS.values().firstOrNull { it.name.equals(osName, true) } else null
        if (os == null) {
            os = if (name.contains("win")) Item.OS.WIN else Item.OS.ANY
        }

        return Item(name, url, os, type)
    }

    override fun dispose() {}


    /**
     * readArtifact sets driverClass before adding the artifact, so every artifact in the set has
     * one.
     */
    class Artifact(val id: String, val name: String) {
        val versions = LinkedHashSet<ArtifactVersion>()
        var driverClass: String? = null
    }

    class ArtifactVersion(val artifact: Artifact, val version: String, val items: List<Item>)

    class Item(
        val name: String,
        val url: String,
        val os: OS,
        val type: Type
    ) {
        /**
         * Null means not yet resolved or resolution failed, so getClassPaths tries again on its
         * next call.
         */
        var classpath: Collection<File>? = null

        /**
         * A non-Maven item maps to the single file dir/name, whether or not it exists. A Maven
         * item is resolved without download, and an ArtifactResolutionException, which occurs for
         * items not yet downloaded, is not logged.
         */
        fun getClassPaths(artifactManager: DatabaseArtifactsManager, dir: File): Collection<File>? {
            if (classpath == null) {
                if (type == Type.MAVEN) {
                    try {
                        classpath = artifactManager.resolveMavenItem(dir, this, false)
                    } catch (e: Exception) {
                        if (e !is ArtifactResolutionException) {
                            logger.warn(e)
                        }
                        classpath = null
                    }
                } else {
                    classpath = listOf(File(dir, name))
                }
            }
            return classpath
        }

        enum class Type {
            JAR, NATIVE,
            MAVEN
        }

        /**
         * applicable is fixed when the enum is initialised, from the OS the IDE runs on.
         */
        enum class OS (val applicable: Boolean) {
            ANY(true),
            LINUX(SystemInfo.isLinux), MAC(SystemInfo.isMac), WIN(SystemInfo.isWindows);
        }
    }


    companion object {
        @JvmStatic
        fun getInstance(): DatabaseArtifactsManager = ApplicationManager.getApplication().getService(DatabaseArtifactsManager::class.java)

        val logger: Logger = com.intellij.openapi.diagnostic.Logger.getInstance(DatabaseArtifactsManager::class.java)

        /**
         * Computed on the first getDownloadPath call and reused after that.
         */
        private var ourDownloadPath: String? = null

        fun getArtifactDir(version: ArtifactVersion): File {
            return File(File(getDownloadPath(), version.artifact.id), version.version)
        }

        private fun getLocalArtifactListPath() = File(getDownloadPath(), "jdbc-drivers.xml")

        /**
         * A system property overrides the location; it is unquoted and made absolute. Otherwise
         * the path is a jdbc-drivers folder under the IDE config path.
         */
        private fun getDownloadPath(): String {
            if (ourDownloadPath == null) {
                val propertyValue = System.getProperty("datagrip.driver.path")
                ourDownloadPath = if (propertyValue != null) {
                    PathManager.getAbsolutePath(StringUtil.unquoteString(propertyValue, '"'))
                } else {
                    PathManager.getConfigPath() + File.separator + "jdbc-drivers"
                }
            }
            return ourDownloadPath!!
        }

        /**
         * Maps artifact names from the list to JDBC driver class names. Only names listed here are
         * kept, and driver-class lookups depend on these values; the two MySQL names map to
         * different classes.
         */
        private val artifactNameToDriverClass = mapOf(
            "HSQLDB" to "org.hsqldb.jdbc.JDBCDriver",
            "MySQL Connector/J" to "com.mysql.jdbc.Driver",
            "MySQL Connector/J 8" to "com.mysql.cj.jdbc.Driver",
            "MariaDB Connector J" to "org.mariadb.jdbc.Driver",
            "PostgreSQL 2" to "org.postgresql.Driver",
            "jTDS (SQL Server and Sybase)" to "net.sourceforge.jtds.jdbc.Driver",
            "Oracle" to "oracle.jdbc.OracleDriver",
            "SQL Server" to "com.microsoft.sqlserver.jdbc.SQLServerDriver",
            "H2" to "org.h2.Driver",
            "DB2" to "com.ibm.db2.jcc.DB2Driver"
        )
    }
}
