// The example host: does the IDE's part and no more. It loads META-INF/plugin.xml, registers what it declares in
// the host's stand-in (stubs/), opens a project folder, runs the startup activities, shows the tool windows and the
// editor tabs in one window and runs an action named on the command line.
package example

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.ide.startup.impl.StartupManagerImpl
import com.intellij.notification.Notification
import com.intellij.notification.Notifications
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.impl.ActionManagerImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.codeInsight.completion.CompletionContributorEP
import com.intellij.codeInsight.template.impl.DefaultLiveTemplateEP
import com.intellij.lang.LanguageExtensionPoint
import com.intellij.openapi.extensions.PluginAware
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl
import com.intellij.openapi.fileTypes.ExtensionFileNameMatcher
import com.intellij.openapi.fileTypes.FileNameMatcher
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeConsumer
import com.intellij.openapi.fileTypes.FileTypeFactory
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.extensions.PluginDescriptor
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableProvider
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.project.impl.ProjectManagerImpl
import com.intellij.openapi.startup.StartupManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.impl.ToolWindowManagerImpl
import com.intellij.serviceContainer.ComponentManagerImpl
import com.intellij.util.messages.Topic
import com.intellij.util.xmlb.annotations.Attribute
import org.jetbrains.idea.maven.buildtool.MavenSyncSpec
import org.jetbrains.idea.maven.model.MavenConstants
import org.jetbrains.idea.maven.project.MavenProjectsManager
import org.w3c.dom.Element
import java.awt.BorderLayout
import java.awt.FlowLayout
import java.awt.GraphicsEnvironment
import java.net.JarURLConnection
import java.net.URL
import java.nio.file.Path
import java.util.Locale
import java.util.ResourceBundle
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSplitPane
import javax.swing.JTabbedPane
import javax.swing.SwingUtilities
import javax.swing.WindowConstants
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.system.exitProcess

/** What plugin.xml declares, read once. */
class PluginXml(val root: Element, private val loader: ClassLoader, private val path: Path? = null) : PluginDescriptor {
    /**
     * Every descriptor getter reads through text, so a missing tag gives an empty string rather
     * than null.
     */
    override fun getPluginId(): PluginId = PluginId.getId(text("id"))
    override fun getPluginClassLoader() = loader
    override fun getName() = text("name")
    override fun getVersion() = text("version")
    override fun getVendor() = text("vendor")
    override fun getPluginPath(): Path? = path

    /**
     * getElementsByTagName searches every depth in document order, so the first element with that
     * tag anywhere under the root wins. Surrounding whitespace is trimmed.
     */
    private fun text(tag: String) = root.getElementsByTagName(tag).item(0)?.textContent?.trim() ?: ""

    /**
     * Unlike text, this matches only direct children of the root, so sections("extensions") gives
     * each top-level <extensions> block, possibly several, in file order.
     */
    fun sections(tag: String): List<Element> = root.childElements().filter { it.tagName == tag }

    /** Own extension points: full name to (declared type, project-level). */
    val extensionPoints: Map<String, Pair<String?, Boolean>> by lazy {
        // Each child of every <extensionPoints> section becomes one entry. A point with
        // qualifiedName keeps it; otherwise its name is prefixed with the plug-in id, so id
        // my.plugin and name fooProvider give my.plugin.fooProvider. When a name repeats,
        // associate keeps the last entry.
        sections("extensionPoints").flatMap { it.childElements() }.associate { ep ->
            val name = ep.attr("qualifiedName") ?: "${pluginId.idString}.${ep.attr("name")}"
            // beanClass wins over interface, and a point with neither maps to a null type, which
            // register skips. Only area IDEA_PROJECT counts as project level; any other area, or
            // none, is application level.
            name to ((ep.attr("beanClass") ?: ep.attr("interface")) to (ep.attr("area") == "IDEA_PROJECT"))
        }
    }

    companion object {
        /**
         * The default loader is the one that loaded PluginXml. The first META-INF/plugin.xml it
         * finds is parsed in full while the stream is open, and use closes the stream afterwards.
         */
        fun load(loader: ClassLoader = PluginXml::class.java.classLoader): PluginXml {
            val url = loader.getResource("META-INF/plugin.xml") ?: error("META-INF/plugin.xml is not on the classpath")
            val document = url.openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }
            // pluginPath goes two levels up for a file URL, so classes/META-INF/plugin.xml gives
            // classes. For a jar it gives the jar itself, or build for build/lib/x.jar. Any other
            // protocol gives null.
            return PluginXml(document.documentElement, loader, pluginPath(url))
        }

        /** Where the plug-in is: the folder that holds META-INF/plugin.xml, or its jar (the folder above lib/ for a jar in lib/). */
        private fun pluginPath(url: URL): Path? = when (url.protocol) {
            "file" -> Path.of(url.toURI()).parent.parent
            "jar" -> Path.of((url.openConnection() as JarURLConnection).jarFileURL.toURI()).let { jar ->
                if (jar.parent?.fileName?.toString() == "lib") jar.parent.parent else jar
            }
            else -> null
        }
    }
}

/**
 * Only Element nodes are kept, so text, comments and whitespace between tags are dropped, and
 * document order is preserved.
 */
fun Element.childElements(): List<Element> =
    (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>()

/**
 * getAttribute returns an empty string for a missing attribute, so missing and empty attributes
 * both become null. The registryKey branch reads defaultValue with getAttribute directly to keep
 * the raw string.
 */
fun Element.attr(name: String): String? = getAttribute(name).takeIf { it.isNotEmpty() }

/** The host's own points that live in the project area (their classes take the project). */
private val hostProjectPoints = setOf("com.intellij.projectConfigurable", "com.intellij.editorNotificationProvider")

/** The host's own points whose registrations are beans of the host (attributes only): the bean class of each. */
private val hostBeanPoints = mapOf("com.intellij.defaultLiveTemplates" to DefaultLiveTemplateEP::class.java.name)

/** A declared settings group (groupConfigurable): a page of no content of its own that holds its pages. */
private class SettingsGroup(private val id: String, private val name: String, private val pages: List<Configurable>) :
    SearchableConfigurable.Parent {
    override fun getId() = id
    override fun getDisplayName() = name
    // Builds a new array on each call from the list fixed at construction; configurables fills
    // that list with pages that already exist.
    override fun getConfigurables() = pages.toTypedArray()
    // A group only lists its pages: it has no component, isModified is always false and apply does
    // nothing.
    override fun createComponent(): JComponent? = null
    override fun isModified() = false
    override fun apply() {}
}

/** A page under the displayName its registration declares. */
private class DeclaredPage(page: Configurable, private val name: String) : Configurable by page {
    /**
     * Every other member delegates to the wrapped page, so the copy edits the same settings.
     * configurables adds it beside the original, so the page can be found under both names.
     */
    override fun getDisplayName() = name
}

/**
 * Constructing the host sets up the application at once. plugin defaults to the plugin.xml found
 * by PluginXml's own class loader.
 */
class ExampleHost(val plugin: PluginXml = PluginXml.load()) : Disposable {
    /**
     * The application is created before init runs, so init can install it and register the
     * plug-in's application-level parts on it.
     */
    val application = ApplicationImpl(false, plugin.pluginClassLoader)

    /**
     * Order matters: the plug-in is added to PluginManagerCore and the application is installed
     * before register creates anything, and only then are ActionManager and ShowSettingsUtil
     * looked up through it.
     */
    init {
        // the IDE names its platform (a community IDE's prefix); a -D setting is kept
        if (System.getProperty("idea.platform.prefix").isNullOrEmpty()) System.setProperty("idea.platform.prefix", "Idea")
        PluginManagerCore.addPlugin(plugin)
        // With this host as the parent in both calls, disposing the host also disposes the
        // application.
        ApplicationManager.setApplication(application, this)
        Disposer.register(this, application)
        // Only the application-level half of plugin.xml is registered now; the project-level half
        // waits for openProject.
        register(application, projectLevel = false)
        registerActions()
        // The source is a lambda that takes a project, so configurables runs each time the source
        // is asked, not now.
        ShowSettingsUtil.getInstance().addConfigurableSource { project -> configurables(project) }
    }

    /**
     * The registered settings pages: the application's, the project's (for a project), then those the providers make,
     * then the declared groups, each with the pages whose parentId is its id.
     */
    fun configurables(project: Project?): List<Configurable> {
        // extensionList yields the extensions that the registerLazy factories create.
        // filterIsInstance then drops entries of another type instead of failing on them.
        fun pages(owner: ComponentManagerImpl, point: String) = owner.extensionArea.getExtensionPoint<Any>(point).extensionList
        val result = pages(application, "com.intellij.applicationConfigurable").filterIsInstance<Configurable>().toMutableList()
        // A disposed project, or a Project that is not a ComponentManagerImpl, adds no project
        // pages.
        if (project is ComponentManagerImpl && !project.isDisposed) {
            result += pages(project, "com.intellij.projectConfigurable").filterIsInstance<Configurable>()
        }
        // Providers that refuse through canCreateConfigurable, and those that return null, add
        // nothing.
        result += pages(application, "com.intellij.configurableProvider").filterIsInstance<ConfigurableProvider>()
            .filter { it.canCreateConfigurable() }.mapNotNull { it.createConfigurable() }
        // declared holds every registration under every <extensions> section, of any tag. A page
        // is matched through its instance attribute: for instance a.B with displayName Foo on a
        // page that calls itself Bar, a DeclaredPage named Foo is added. The copies are built from
        // a snapshot and added afterwards, so they are never matched again.
        val declared = plugin.sections("extensions").flatMap { it.childElements() }
        // the host names a page by its declared displayName: a page that calls itself otherwise is found by that name too
        result += result.mapNotNull { page ->
            declared.firstOrNull { it.attr("instance") == page.javaClass.name }?.attr("displayName")
                ?.takeIf { it != page.displayName }?.let { DeclaredPage(page, it) }
        }
        // groupConfigurable entries name no class, and the host declares no type for them, so
        // createExtension returns the XML element itself; each element becomes a SettingsGroup. id
        // and bundle are required.
        result += pages(application, "com.intellij.groupConfigurable").filterIsInstance<Element>().map { group ->
            val id = group.attr("id")!!
            // Members are the instance classes of registrations whose parentId equals the group
            // id. For example, group id tools takes its name from key
            // configurable.group.tools.display.name in its bundle, loaded with Locale.ROOT through
            // the plug-in's loader.
            val members = declared.filter { it.attr("parentId") == id }.mapNotNull { it.attr("instance") }
            // the group's name: its bundle's key of the host's form for a group
            val name = ResourceBundle.getBundle(group.attr("bundle")!!, Locale.ROOT, plugin.pluginClassLoader)
                .getString("configurable.group.$id.display.name")
            // A DeclaredPage's class is DeclaredPage, so a group holds only the original pages,
            // not their renamed copies.
            SettingsGroup(id, name, result.filter { it.javaClass.name in members })
        }
        // The order is application pages, project pages, provider pages, renamed copies, then
        // groups. A page in a group also stays in the top-level list.
        return result
    }

    /** Opens a folder as the project, with its services, extensions and listeners, and runs its startup activities. */
    fun openProject(folder: Path): ProjectImpl {
        // register runs inside the callback given to openProject, before the Maven import, so the
        // import already finds the plug-in's project services and listeners.
        val manager = ProjectManager.getInstance() as ProjectManagerImpl
        val project = manager.openProject(folder) {
            register(it, projectLevel = true)
            // as the IDE imports a Maven project when it opens it: the poms are read, the import listeners hear of it
            if (folder.resolve(MavenConstants.POM_XML).toFile().isFile) {
                // Only a pom.xml directly in the folder starts the import; a folder without one
                // opens with no Maven step.
                MavenProjectsManager.getInstance(it).updateAllMavenProjects(MavenSyncSpec.full("opening the project"))
            }
        }
        (StartupManager.getInstance(project) as StartupManagerImpl).runStartupActivities()
        // Startup activities have already run when the project is returned. main relies on this
        // before it creates the tool windows.
        return project
    }

    /**
     * Called once for the application and once for each project; projectLevel splits plugin.xml so
     * that each point, service, extension and listener goes to one of the two owners.
     */
    private fun register(owner: ComponentManagerImpl, projectLevel: Boolean) {
        for ((name, declared) in plugin.extensionPoints) {
            // A point declared with neither beanClass nor interface gets no extension class.
            val type = declared.first ?: continue
            if (declared.second == projectLevel) {
                // Class.forName with initialize false only loads the type; its static initialisers
                // are not run here.
                owner.extensionArea.getExtensionPoint<Any>(name).setExtensionClass(Class.forName(type, false, plugin.pluginClassLoader))
            }
        }
        val serviceTag = if (projectLevel) "projectService" else "applicationService"
        for (extensions in plugin.sections("extensions")) {
            // The namespace is defaultExtensionNs, then xmlns, then com.intellij. For example,
            // <extensions defaultExtensionNs="my.plugin"><foo/></extensions> addresses point
            // my.plugin.foo.
            val ns = extensions.attr("defaultExtensionNs") ?: extensions.attr("xmlns") ?: "com.intellij"
            for (element in extensions.childElements()) {
                val pointName = "$ns.${element.tagName}"
                // The first matching branch wins. The other level's service tag falls into the
                // empty branch, so it never becomes an extension. Any other element is registered
                // lazily on this owner when its point's level matches: the plug-in's own
                // declaration decides, and otherwise the host's project points count as project
                // level and all the rest as application level.
                when {
                    element.tagName == serviceTag -> {
                        val implementation = element.attr("serviceImplementation")!!
                        // Without serviceInterface the implementation registers under its own
                        // name; serviceImplementation is required.
                        owner.registerService(element.attr("serviceInterface") ?: implementation, implementation)
                    }
                    element.tagName == "projectService" || element.tagName == "applicationService" -> {}
                    // File types, registry keys and file type factories are application-wide. In a
                    // project pass these branches still match and do nothing, so nothing is
                    // registered twice or as an extension.
                    element.tagName == "fileType" && ns == "com.intellij" -> if (!projectLevel) registerFileType(element)
                    element.tagName == "registryKey" && ns == "com.intellij" ->
                        if (!projectLevel) Registry.addKey(element.attr("key")!!, element.getAttribute("defaultValue"))
                    // The factory is created through the application and hands its file types over
                    // immediately, not lazily.
                    element.tagName == "fileTypeFactory" && ns == "com.intellij" ->
                        if (!projectLevel) registerFileTypes(loadClass(application, element.attr("implementation")!!) as FileTypeFactory)
                    (plugin.extensionPoints[pointName]?.second ?: (pointName in hostProjectPoints)) == projectLevel ->
                        owner.extensionArea.getExtensionPoint<Any>(pointName).registerLazy { createExtension(owner, pointName, element) }
                }
            }
        }
        // Listeners are created and subscribed eagerly. Each connection is tied to the owner, so
        // it ends when the owner is disposed.
        val listenersTag = if (projectLevel) "projectListeners" else "applicationListeners"
        for (listener in plugin.sections(listenersTag).flatMap { it.childElements() }) {
            // The topic is built from the listener interface named by the topic attribute. The
            // object from loadClass is subscribed under it without a type check.
            val topicClass = plugin.pluginClassLoader.loadClass(listener.attr("topic"))
            @Suppress("UNCHECKED_CAST")
            owner.messageBus.connect(owner).subscribe(Topic(topicClass as Class<Any>), loadClass(owner, listener.attr("class")!!))
        }
    }

    /**
     * Class.forName with true initialises the class. The owner creates the instance, so a
     * project-level class is made by the project and an application-level one by the application.
     */
    private fun loadClass(owner: ComponentManagerImpl, name: String): Any =
        owner.instantiate(Class.forName(name, true, plugin.pluginClassLoader))

    /** A declared bean gets its attributes; otherwise the element names the class to create. */
    private fun createExtension(owner: ComponentManagerImpl, pointName: String, element: Element): Any {
        // The declared type comes from the plug-in's own points first, then from the host's bean
        // table. Null means a host point with no known bean.
        val declared = plugin.extensionPoints[pointName]?.first ?: hostBeanPoints[pointName]
        // The class is looked up in this order: implementation, implementationClass, instance,
        // factoryClass, then the trimmed text of a <className> child.
        val implementation = element.attr("implementation") ?: element.attr("implementationClass")
            ?: element.attr("instance") ?: element.attr("factoryClass")
            ?: element.childElements().firstOrNull { it.tagName == "className" }?.textContent?.trim()
        // An interface or abstract declared type means the element names the class to create. A
        // concrete declared type is a bean, filled from the attributes below.
        if (declared != null && implementation != null && !isBean(declared)) return loadClass(owner, implementation)
        if (declared == null && pointName == "com.intellij.completion.contributor") {
            // the host's completion contributors are CompletionContributorEP beans: their language says where they answer
            return CompletionContributorEP().also { it.language = element.attr("language"); it.implementationClass = implementation; it.setPluginDescriptor(plugin) }
        }
        // This applies only when a language attribute is present; a lang.* registration without
        // one falls through to the next rule.
        if (declared == null && (pointName.startsWith("com.intellij.lang.") || pointName == "com.intellij.languageInjectionContributor") && element.attr("language") != null) {
            // the host declares its lang.* points and language injection contributors with LanguageExtensionPoint beans: the language picks the implementation
            return LanguageExtensionPoint<Any>(element.attr("language"), implementation).also { it.setPluginDescriptor(plugin) }
        }
        // For any other host point the named class is created; with no class name, the element
        // itself is the extension, which configurables relies on for groupConfigurable.
        if (declared == null) return if (implementation != null) loadClass(owner, implementation) else element
        // The bean class must have a no-argument constructor.
        val bean = Class.forName(declared, true, plugin.pluginClassLoader).getDeclaredConstructor().newInstance()
        var type: Class<*>? = bean.javaClass
        // Walks the bean's class and each superclass up to Object. A field's XML name is its
        // @Attribute value, or the field name when that value is missing or empty.
        while (type != null) {
            for (field in type.declaredFields) {
                val name = field.getAnnotation(Attribute::class.java)?.value?.ifEmpty { null } ?: field.name
                // A field with no matching attribute keeps its default value.
                val value = element.attr(name) ?: continue
                field.isAccessible = true
                // Conversion follows the field type: an enum by constant name, so LEFT sets the
                // LEFT constant and an unknown name throws; Boolean through toBoolean, so only
                // true in any case gives true; Int through toInt; anything else gets the string.
                field.set(bean, if (field.type.isEnum) field.type.enumConstants.first { (it as Enum<*>).name == value } else when (field.type) {
                    Boolean::class.javaPrimitiveType, java.lang.Boolean::class.java -> value.toBoolean()
                    Int::class.javaPrimitiveType, java.lang.Integer::class.java -> value.toInt()
                    else -> value
                })
            }
            type = type.superclass
        }
        (bean as? PluginAware)?.setPluginDescriptor(plugin)
        // A bean that is PluginAware has been given this plug-in's descriptor by now.
        return bean
    }

    /** A declared file type: the named static field, or a new instance without one, for its extensions. */
    private fun registerFileType(element: Element) {
        val type = Class.forName(element.attr("implementationClass"), true, plugin.pluginClassLoader)
        // With fieldName, the file type is that public static field of the class (get(null) on
        // it). Without one, a new instance is created through the application.
        val fileType = (element.attr("fieldName")?.let { type.getField(it).get(null) } ?: loadClass(application, type.name)) as FileType
        // For example, "foo;bar; " gives matchers for foo and bar: blank parts are dropped and
        // each part is trimmed. A missing attribute gives no matchers.
        val extensions = element.attr("extensions")?.split(';')?.filter { it.isNotBlank() }.orEmpty()
        FileTypeManager.getInstance().registerFileType(fileType, *extensions.map { ExtensionFileNameMatcher(it.trim()) }.toTypedArray())
    }

    /** A file type factory hands its file types to the file type manager. */
    private fun registerFileTypes(factory: FileTypeFactory) = factory.createFileTypes(object : FileTypeConsumer {
        // The one-argument form uses the type's default extension, and all three forms end in the
        // vararg one.
        override fun consume(fileType: FileType) = consume(fileType, fileType.defaultExtension)
        // Null counts as no extensions; "a; b" gives two matchers, a and b.
        override fun consume(fileType: FileType, semicolonDelimitedExtensions: String?) = consume(fileType,
            *semicolonDelimitedExtensions.orEmpty().split(';').filter { it.isNotBlank() }.map { ExtensionFileNameMatcher(it.trim()) }.toTypedArray())
        override fun consume(fileType: FileType, vararg matchers: FileNameMatcher) =
            FileTypeManager.getInstance().registerFileType(fileType, *matchers)
    })

    /**
     * Loads without initialising. Concrete classes are beans; an interface or abstract class
     * cannot be created, so the element must name its implementation.
     */
    private fun isBean(className: String): Boolean {
        val type = Class.forName(className, false, plugin.pluginClassLoader)
        return !type.isInterface && !java.lang.reflect.Modifier.isAbstract(type.modifiers)
    }

    /** Registers the declared actions and groups; a group gets its nested actions and those added to it by id, and opens as a popup when declared so;
     *  a host group the plug-in adds to holds what it adds. */
    private fun registerActions() {
        // walk fills members and registers each action lazily. The factories read members only
        // when they run, and by then the whole walk has filled the table, including children
        // recorded after their group's factory was registered. Ids left in the table that nothing
        // registered are built afterwards.
        val actionManager = ActionManager.getInstance() as ActionManagerImpl
        val members = mutableMapOf<String, MutableList<String?>>()  // group id to its members' ids, null a separator
        // group is the id of the enclosing <group>, or null at the top of <actions>. Any other tag
        // is descended with the same group, so wrapper tags keep their parent.
        fun walk(element: Element, group: String?) {
            for (child in element.childElements()) {
                // A reference usually names its target with ref, and an action or group with id.
                // Actions, groups and references without either are skipped.
                val id = child.attr("id") ?: child.attr("ref")
                when (child.tagName) {
                    "separator" -> group?.let { members.getOrPut(it) { mutableListOf() } += null }
                    "reference" -> if (id != null) {
                        // A reference adds an existing action to the enclosing group and to each
                        // add-to-group target, but registers nothing itself.
                        group?.let { members.getOrPut(it) { mutableListOf() } += id }
                        child.childElements().filter { it.tagName == "add-to-group" }
                            .forEach { members.getOrPut(it.attr("group-id")!!) { mutableListOf() } += id }
                    }
                    "action", "group" -> if (id != null) {
                        // Ids are appended in XML order, separators as null, so a group's children
                        // keep that order.
                        group?.let { members.getOrPut(it) { mutableListOf() } += id }
                        child.childElements().filter { it.tagName == "add-to-group" }
                            .forEach { members.getOrPut(it.attr("group-id")!!) { mutableListOf() } += id }
                        // A group without class becomes a DefaultActionGroup. An action without
                        // class is still recorded as a member, but it is not registered.
                        val className = child.attr("class")
                            ?: DefaultActionGroup::class.java.name.takeIf { child.tagName == "group" }
                        if (className != null) {
                            // The factory runs on first lookup of the id; by then members holds
                            // every entry the walk recorded for it.
                            actionManager.registerLazy(id) {
                                (loadClass(application, className) as AnAction).also {
                                    // The XML text and description apply only where the action's
                                    // own presentation has none.
                                    it.templatePresentation.text = it.templatePresentation.text ?: child.attr("text")
                                    it.templatePresentation.description = it.templatePresentation.description ?: child.attr("description")
                                    // popup="true" marks the created group as a popup. Only a
                                    // DefaultActionGroup gets children from the table, and member
                                    // ids that getAction cannot find are skipped.
                                    if (child.attr("popup") == "true") (it as ActionGroup).isPopup = true
                                    (it as? DefaultActionGroup)?.let { g ->
                                        members[id]?.forEach { m -> if (m == null) g.addSeparator() else actionManager.getAction(m)?.let(g::add) }
                                    }
                                }
                            }
                        }
                        // The group's nested children are walked with this group as their parent.
                        if (child.tagName == "group") walk(child, id)
                    }
                    else -> walk(child, group)
                }
            }
        }
        // Every top-level <actions> section is walked into one members table.
        plugin.sections("actions").forEach { walk(it, null) }
        // the host's own groups the plug-in adds to (New, Generate, the project view's menu, ...): what it adds to each
        val declared = actionManager.actionIds.toSet()
        // The ids are collected after the walk, so only targets that nothing registered get a
        // DefaultActionGroup; it holds just what the plug-in added, in order, and an id added
        // twice appears twice.
        for ((id, ids) in members) if (id !in declared) actionManager.registerLazy(id) {
            DefaultActionGroup().also { g -> ids.forEach { m -> if (m == null) g.addSeparator() else actionManager.getAction(m)?.let(g::add) } }
        }
    }

    /** Registers the declared tool windows of the project, then creates their factories' content (a factory may look for another). */
    fun createToolWindows(project: ProjectImpl): List<String> {
        val manager = ToolWindowManager.getInstance(project) as ToolWindowManagerImpl
        // Tool windows are found by tag alone in every <extensions> section, whatever the
        // namespace. factoryClass and id are required, and anchor defaults to left.
        val registered = plugin.sections("extensions").flatMap { it.childElements() }.filter { it.tagName == "toolWindow" }
            .mapNotNull { element ->
                val factory = loadClass(project, element.attr("factoryClass")!!) as ToolWindowFactory
                // A factory that is not applicable is dropped before its window is registered, so
                // its id is not returned.
                if (!factory.isApplicable(project)) return@mapNotNull null
                val toolWindow = manager.registerToolWindow(element.attr("id")!!, ToolWindowAnchor.fromText(element.attr("anchor") ?: "left"))
                factory.init(toolWindow)
                // Availability is set after init, from the factory's own answer.
                toolWindow.isAvailable = factory.shouldBeAvailable(project)
                toolWindow to factory
            }
        for ((toolWindow, factory) in registered) factory.createToolWindowContent(project, toolWindow)
        // The ids come back in XML order, and only for the windows that were registered.
        return registered.map { it.first.id }
    }

    /** Runs an action on the project the way a menu would: update first, then perform if enabled (action listeners hear it). */
    fun runAction(project: ProjectImpl, actionId: String): Boolean {
        val action = ActionManager.getInstance().getAction(actionId) ?: error("No action with id $actionId")
        // Only the project key gets an answer; every other key gets null, so an action that needs
        // an editor or a file sees none.
        val context = DataContext { if (CommonDataKeys.PROJECT.`is`(it)) project else null }
        val event = AnActionEvent.createFromAnAction(action, null, "ExampleHost", context)
        // update decides: an action that is disabled or hidden is not performed, and false is
        // returned.
        action.update(event)
        if (!event.presentation.isEnabledAndVisible) return false
        ActionUtil.performActionDumbAwareWithCallbacks(action, event)
        return true
    }

    fun closeProject(project: ProjectImpl) {
        // closeAndDispose ends the project, so the ProjectImpl must not be used afterwards.
        ProjectManager.getInstance().closeAndDispose(project)
    }

    /**
     * The host releases nothing of its own: init registered the application as its child, so
     * Disposer disposes the application with the host.
     */
    override fun dispose() {
    }
}

/** Usage: ExampleHost PROJECT_FOLDER [ACTION_ID] */
fun main(args: Array<String>) {
    // Without a project folder the program prints the usage and exits with status 2.
    if (args.isEmpty()) {
        System.err.println("usage: ExampleHost PROJECT_FOLDER [ACTION_ID]")
        exitProcess(2)
    }
    val host = ExampleHost()
    // the notifications, from the start on, go to the window's notification strip (those of a group shown only in the log stay there)
    val logOnly = host.plugin.root.getElementsByTagName("notificationGroup").let { groups -> (0 until groups.length)
        .map { groups.item(it) as Element }.filter { it.attr("displayType") == "NONE" }.mapNotNull { it.attr("id") }.toSet() }
    // logOnly, built above, holds the ids of notificationGroup entries with displayType NONE,
    // found at any depth in plugin.xml. The strip is a vertical box at the bottom of the window,
    // and balloons stack in the order they arrive.
    val strip = Box.createVerticalBox()
    // lateinit because the subscriber below is created before the project exists. The balloon
    // reads project through a lambda, only when one of its actions runs.
    lateinit var project: ProjectImpl
    // The subscription comes before openProject, so notifications from startup activities reach
    // the strip, and connect(host) ends it with the host. When headless, no subscriber is added.
    if (!GraphicsEnvironment.isHeadless()) ApplicationManager.getApplication().messageBus.connect(host).subscribe(Notifications.TOPIC, object : Notifications {
        override fun notify(notification: Notification) {
            // Balloons are always added later, on the Swing event thread.
            if (notification.groupId !in logOnly) SwingUtilities.invokeLater { showNotification(strip, notification) { project } }
        }
    })
    project = host.openProject(Path.of(args[0]))
    println("Opened ${project.name}; startup activities ran")
    // invokeAndWait runs the tool windows, the window and the action on the event thread, and main
    // waits for them to finish.
    SwingUtilities.invokeAndWait {
        val ids = host.createToolWindows(project)
        println("Tool windows: $ids")
        if (!GraphicsEnvironment.isHeadless()) {
            val tabs = JTabbedPane()
            // The !! relies on every id that createToolWindows returns being registered.
            val toolWindows = ids.map { ToolWindowManager.getInstance(project).getToolWindow(it)!! }
            for (toolWindow in toolWindows) tabs.addTab(toolWindow.id, toolWindow.component)
            // the tool window of the selected tab is the one shown
            fun showSelected() = toolWindows.forEachIndexed { i, it -> if (i == tabs.selectedIndex) it.show() else it.hide() }
            // Only the tool window of the selected tab is shown and every other one is hidden:
            // selecting tab 1 of three shows window 1 and hides 0 and 2. The direct call below
            // shows the first tab's window at the start.
            tabs.addChangeListener { showSelected() }
            showSelected()
            JFrame("${host.plugin.name}: ${project.name}").apply {
                // Closing the frame disposes the window only; the project is not closed here.
                defaultCloseOperation = WindowConstants.DISPOSE_ON_CLOSE
                // The tool window tabs are on the left, and the project's editor tabs from
                // FileEditorManagerImpl are on the right.
                contentPane.add(JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tabs, (FileEditorManager.getInstance(project) as FileEditorManagerImpl).component))
                contentPane.add(strip, BorderLayout.SOUTH)
                setSize(900, 700)
                isVisible = true
            }
        }
        // The optional second argument runs after the window is built, still on the event thread,
        // and prints performed or disabled.
        if (args.size > 1) {
            println("Action ${args[1]}: " + if (host.runAction(project, args[1])) "performed" else "disabled")
        }
    }
}

/** A notification as a balloon in the strip: its title and content, a button per action (run as a click on the balloon's link), Close; it goes when it expires. */
private fun showNotification(strip: Box, notification: Notification, project: () -> Project) {
    // An expired notification shows nothing.
    if (notification.isExpired) return
    val balloon = JPanel(BorderLayout())
    // Each balloon has a 2-pixel outer gap, an etched frame, then 4 pixels of padding above and
    // below and 6 at the sides.
    balloon.border = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2),
        BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(4, 6, 4, 6)))
    // JLabel renders the html text, so the title is shown in bold above the content, both as HTML.
    balloon.add(JLabel("<html><b>${notification.title}</b><br>${notification.content}</html>"), BorderLayout.CENTER)
    val buttons = JPanel(FlowLayout(FlowLayout.LEFT, 4, 0))
    // Actions see the project, read when the key is asked, and the notification itself under
    // Notification.KEY; every other key gets null.
    val context = DataContext { if (CommonDataKeys.PROJECT.`is`(it)) project() else if (Notification.KEY.`is`(it)) notification else null }
    for (action in notification.actions) buttons.add(JButton(action.templatePresentation.text).apply {
        // Each click performs the action with a new event whose place is Notification.
        addActionListener { ActionUtil.performActionDumbAwareWithCallbacks(action, AnActionEvent.createFromAnAction(action, null, "Notification", context)) }
    })
    // close is posted to the event thread, so the expiry callback may call it from any thread.
    fun close() = SwingUtilities.invokeLater { strip.remove(balloon); strip.revalidate(); strip.repaint() }
    buttons.add(JButton("Close").apply { addActionListener { close() } })
    balloon.add(buttons, BorderLayout.SOUTH)
    // When the notification expires, its balloon is removed as well.
    notification.whenExpired { close() }
    strip.add(balloon)
    // revalidate lays the strip out again so that the new balloon appears.
    strip.revalidate()
}
