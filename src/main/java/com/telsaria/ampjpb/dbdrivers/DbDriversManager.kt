/*
 * Keeps one URL class loader per JDBC driver class name, built from the URLs a subclass reports
 * for a project, and loads drivers through it. loadDriver first reuses a driver already registered
 * with DriverManager when the cached loader's URLs match the current ones. Otherwise
 * getCompleteClassLoader creates, replaces or extends the cached loader, and the class is loaded
 * and wrapped in a DriverWrapper. The loaders live in a concurrent map and are closed on dispose.
 */
package com.telsaria.ampjpb.dbdrivers

import com.telsaria.ampjpb.backend.events.ExceptionEvent
import com.telsaria.ampjpb.db.ddl.DbUtils
import com.telsaria.ampjpb.model.dbtype.DbType
import com.intellij.notification.NotificationType
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.jetbrains.rd.util.concurrentMapOf
import org.apache.commons.io.FilenameUtils
import java.net.URL
import java.net.URLClassLoader
import java.nio.file.Files
import java.sql.Driver
import java.sql.DriverManager

abstract class DbDriversManager : Disposable {

    companion object {
        const val NATIVE_LIB_MAX_DEPTH = 6

        @JvmStatic
        fun getInstance(project: Project): DbDriversManager = project.getService(DbDriversManager::class.java)
    }

    private val driverClassToClassLoaderMap = concurrentMapOf<String, MyURLClassLoader>()

    override fun dispose() {
        // The map is not cleared, so closed loaders stay in it after disposal.
        driverClassToClassLoaderMap.values.forEach { it.close() }
    }

    abstract fun showNotification(message: String, type: NotificationType)

    /**
     * Three cases: a loader is created when none is cached. It is replaced when a cached URL has
     * dropped out of the actual list. Otherwise it is extended, so cached [a.jar] with actual
     * [a.jar, b.jar] gains b.jar, while cached [a.jar, old.jar] with actual [a.jar] is rebuilt.
     */
    fun getCompleteClassLoader(project: Project, driverClassName: String): URLClassLoader {
        val foundClassLoader = driverClassToClassLoaderMap[driverClassName]
        val actualDriverURLs = getActualDriverURLs(project, driverClassName)

        if (foundClassLoader == null) {
            driverClassToClassLoaderMap[driverClassName] = MyURLClassLoader(actualDriverURLs)
        } else if (isNeedRecreateClassLoader(foundClassLoader, actualDriverURLs)) {
            foundClassLoader.close()
            val newClassLoader = MyURLClassLoader(actualDriverURLs)
            driverClassToClassLoaderMap[driverClassName] = newClassLoader
            // After a rebuild, wrappers whose driver class the new loader cannot load are
            // deregistered.
            removeIllegalDriver(newClassLoader, driverClassName)
        } else {
            actualDriverURLs.forEach { foundClassLoader.addURL(it) }
        }

        // Each branch leaves an entry under this key.
        return driverClassToClassLoaderMap[driverClassName]!!
    }

    protected abstract fun getActualDriverURLs(project: Project, driverClassName: String): Array<URL>

    // The loader must be recreated if any of its URLs is no longer among the actual ones
    private fun isNeedRecreateClassLoader(currClassLoader: MyURLClassLoader, actualURLs: Array<URL>): Boolean {
        // Only removals count; URLs that were added to the actual list are appended instead.
        return currClassLoader.urLs.any { !actualURLs.contains(it) }
    }

    fun hasDriver(project: Project, dbType: DbType): Boolean {
        // A type with no driver class needs no driver, so it reports true.
        val driverClass = dbType.driverClass ?: return true
        return try {
            loadDriver(project, driverClass)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    fun findDriver(project: Project, dbType: DbType): Driver? {
        val driverClassName = dbType.driverClass ?: return null

        val classLoader = driverClassToClassLoaderMap[driverClassName]
        // The URL lists are compared as sets, so order and duplicates are ignored. Any difference,
        // including newly added jars, yields null.
        return if (classLoader != null &&
            getActualDriverURLs(project, driverClassName).toSet() == classLoader.urLs.toSet()
        ) {
            DriverManager.getDrivers()
                .iterator()
                .asSequence()
                .firstOrNull { driver ->
                    val actualDriver = if (driver is DriverWrapper) driver.driver else driver
                    actualDriver::class.java.name == driverClassName
                }
        } else {
            null
        }
    }

    @Throws(ClassNotFoundException::class)
    fun loadDriver(project: Project, className: String): Class<*>? {
        // Firstly attempt to find cached driver
        val classLoader = driverClassToClassLoaderMap[className]
        if (classLoader != null &&
            getActualDriverURLs(project, className).toSet() == classLoader.urLs.toSet()
        ) {
            findCachedDriverClass(className)
                ?.let { return it }
        }

        // If driver wasn't already found - create classloader
        val driverClass = Class
            .forName(className, true, getCompleteClassLoader(project, className))

        // When wrapping is on, an earlier wrapper with the same class name is replaced by one
        // around a fresh instance.
        if (isDriverNeedToWrap(className)) {
            registerDriverWrapper(driverClass)
        }
        return driverClass
    }

    private fun removeIllegalDriver(classLoader: MyURLClassLoader, driverClassName: String) {
        DriverManager.getDrivers()
            .iterator()
            .asSequence()
            .filterIsInstance<DriverWrapper>()
            .filter { it.driver::class.java.name == driverClassName }
            .forEach {
                try {
                    // With initialize set to false, this only checks visibility and runs no static
                    // initializer.
                    Class.forName(driverClassName, false, classLoader)
                } catch (e: ClassNotFoundException) {
                    DriverManager.deregisterDriver(it)
                }
            }
    }

    private fun findCachedDriverClass(className: String): Class<*>? {
        val driver = DriverManager
            .getDrivers()
            .iterator()
            .asSequence()
            .firstOrNull { d ->
                val actualDriver = if (d is DriverWrapper) d.driver else d
                actualDriver::class.java.name == className
            }
            ?: return null

        // For a wrapper, the inner driver's class is returned, not DriverWrapper.
        return if (driver is DriverWrapper) {
            driver.driver::class.java
        } else {
            driver::class.java
        }
    }

    private fun registerDriverWrapper(driverClass: Class<*>) {
        DriverManager.getDrivers()
            .iterator()
            .asSequence()
            .filterIsInstance<DriverWrapper>()
            .firstOrNull { it.driver::class.java.name == driverClass.name }
            ?.let {
                // Only an earlier wrapper is removed; an unwrapped driver with the same name stays
                // registered.
                DriverManager.deregisterDriver(it)
            }

        // The driver class must have a no-argument constructor; reflection exceptions from it
        // propagate to loadDriver.
        DriverManager.registerDriver(
            DriverWrapper(driverClass.getDeclaredConstructor().newInstance() as Driver)
        )
    }

    /**
     * This is a hook for subclasses to skip wrapping for specific driver classes.
     */
    open fun isDriverNeedToWrap(driverClassName: String) = true

    fun handleException(project: Project?, throwable: Throwable) {
        // Without a project, the error is shown as a notification, using the class name when the
        // message is null.
        if (project == null) {
            showNotification(throwable.message ?: throwable::class.java.name, NotificationType.ERROR)
        } else {
            ExceptionEvent(this, throwable, true, false).post(project)
        }
    }

    /**
     * The parent is the loader of DbDriversManager, which is used as the fallback in loadClass.
     */
    private class MyURLClassLoader(urls: Array<URL> = emptyArray()) : URLClassLoader(urls, DbDriversManager::class.java.classLoader) {

        /**
         * This is widened to public so the manager can append jars to a cached loader.
         */
        public override fun addURL(url: URL?) {
            super.addURL(url)
        }

        // Own URLs are searched before delegating to the parent loader
        override fun loadClass(name: String?, resolve: Boolean): Class<*>? {
            // A null name yields null instead of an exception.
            if (name == null) {
                return null
            }

            return try {
                // Holding the per-name lock and checking findLoadedClass first keeps the same
                // class from being defined twice by this loader.
                synchronized(getClassLoadingLock(name)) {
                    var aClass = findLoadedClass(name)
                    if (aClass == null) {
                        aClass = findClass(name)
                    }

                    if (resolve) {
                        resolveClass(aClass)
                    }

                    aClass
                }
            } catch (e: ClassNotFoundException) {
                // Classes that are not in the driver jars, such as JDK classes, come from the
                // parent.
                super.loadClass(name, resolve)
            }
        }

        override fun findLibrary(libname: String?): String? {
            // On other systems, and when the folder is absent, the default lookup applies.
            if (!SystemInfo.isWindows) {
                return super.findLibrary(libname)
            }

            val nativeLibsRoot = DbUtils.NATIVE_LIBS_ROOT

            if (!nativeLibsRoot.exists()) {
                return super.findLibrary(libname)
            }

            // The search goes up to six levels below the root for a file whose base name equals
            // libname, ignoring case. For example, "foo" matches "x64/FOO.dll". Only the last
            // extension is stripped, so "foo.x.dll" does not match.
            val path = Files.find(nativeLibsRoot.toPath(), NATIVE_LIB_MAX_DEPTH, { path, fileAttributes ->

                !fileAttributes.isDirectory && FilenameUtils.getBaseName(path.fileName.toString()).equals(libname, ignoreCase = true)
            }).findFirst().orElse(null)


            val foundLib = path?.toAbsolutePath()?.toString()
            // The default lookup is used when no file matched.
            return foundLib ?: super.findLibrary(libname)
        }
    }
}
