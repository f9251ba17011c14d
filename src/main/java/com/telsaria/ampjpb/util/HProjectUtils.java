/*
 * Static helpers for a plugin that runs inside the IntelliJ platform. Most methods answer "is
 * library X present?" by checking for one marker class, either through a per-project or per-module
 * cache built in getLibraryClassCache or through a direct PSI lookup in a given search scope.
 * Version questions read Maven coordinates from the project library table and parse them with
 * parseSemVerFromText. The results are cached with CachedValuesManager and dropped when the
 * library modification trackers change. Smaller helpers check installed plugins, the IDE vendor,
 * and do string conversions.
 */
package com.telsaria.ampjpb.util;

import com.google.common.base.CaseFormat;
import com.telsaria.ampintellij.CacheKeyStore;
import com.telsaria.ampintellij.backend.LibraryModificationTracker;
import com.telsaria.ampintellij.util.ApplicationUtilsKt;
import com.telsaria.ampintellij.util.LibraryUtils;
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation;
import com.telsaria.ampjpb.ed.HibernateCustomTypeServiceImpl;
import com.telsaria.ampjpb.model.DbIdentifierHelper;
import com.telsaria.ampjpb.ui.toolwindow.inspector.validator.ValidationLibrary;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.java.library.JavaLibraryModificationTracker;
import com.intellij.java.library.JavaLibraryUtil;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.LanguageLevelProjectExtension;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTablesRegistrar;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.pom.java.LanguageLevel;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider.Result;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.ui.LicensingFacade;
import com.intellij.util.concurrency.annotations.RequiresReadLock;
import com.intellij.util.containers.ConcurrentFactoryMap;
import com.intellij.util.text.SemVer;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Pattern;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.atteo.evo.inflector.English;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("java:S1192")
public class HProjectUtils {

    public static final String PROPERTY_VENDOR_NAME = "idea.vendor.name";
    public static final String PROPERTY_PLATFORM_PREFIX = "idea.platform.prefix";
    /**
     * The zero-width lookahead splits before every uppercase letter without consuming it, so
     * separateByCamelCase keeps each capital at the start of its piece.
     */
    public static final Pattern CAMEL_CASE_PATTERN = Pattern.compile("(?=\\p{Upper})");

    public static final String TYPE_MAPPINGS_CONFIG_NAME = "Type Mappings";
    public static final String DIFF_CHANGES_CONFIG_NAME = "Diff Changes";
    public static final String JPA_CONFIG_NAME = "JPA";

    public static final String PLUGIN_ID = "com.telsaria.amplicode";

    public static final String HIBERNATE_DEPENDENCY_NAME = "org.hibernate:hibernate-core";
    public static final String HIBERNATE_NEW_DEPENDENCY_NAME = "org.hibernate.orm:hibernate-core";

    public static final String MAPSTRUCT_PLUGIN = "org.mapstruct.intellij";
    public static final String MAPSTRUCT_GIGA_IDE_BUNDLED_PLUGIN = "epoch.mapstruct";

    /**
     * Stands in for a version that was found but could not be parsed. Because every part is 999,
     * any realistic minimum version compares as less or equal, so version checks pass for
     * libraries with odd version strings.
     */
    private static final SemVer UNPARSED_VERSION = new SemVer("999.999.999", 999, 999, 999);

    /**
     * Key for the Hibernate version cached on the Project object by getHibernateVersion.
     */
    private static final Key<CachedValue<SemVer>> HIBERNATE_VERSION_KEY = Key.create("hibernateVersion");

    /**
     * Key for the class-presence map used when no module is given; the map is stored on the
     * Project.
     */
    private static final Key<CachedValue<Map<String, ClassCacheValue>>> LIBRARY_CLASSES_BY_PROJECT_PRESENCE_KEY =
            Key.create("AMPLICODE_LIBRARY_CLASSES_BY_PROJECT_PRESENCE");

    /**
     * Key for the class-presence map used when a module is given; the map is stored on each
     * Module, so every module gets its own map.
     */
    private static final Key<CachedValue<Map<String, ClassCacheValue>>> LIBRARY_CLASSES_BY_MODULE_PRESENCE_KEY =
            Key.create("AMPLICODE_LIBRARY_CLASSES_BY_MODULE_PRESENCE");

    /**
     * One cached answer of the class-presence map; invalidate is true when the lookup threw, and
     * then result carries no meaning.
     */
    private record ClassCacheValue(boolean result, boolean invalidate) {
    }

    /**
     * Shared value returned when a class lookup throws, so isClassAvailableInLibraries drops the
     * entry and asks again.
     */
    private static final ClassCacheValue INVALID_CLASS_CACHE_VALUE = new ClassCacheValue(false, true);
    /**
     * Upper bound on how many times isClassAvailableInLibraries drops a failed entry and asks
     * again before it gives up with false.
     */
    private static final int LIBRARY_CLASSES_CACHE_RETRY_COUNT = 3;

    @Nullable
    public static IdeaPluginDescriptor getPluginDescriptor() {
        // Returns null when no plugin with this id is loaded.
        return PluginManagerCore.getPlugin(PluginId.getId(PLUGIN_ID));
    }

    public static Boolean isSnapshot() {
        // Without a descriptor the plugin cannot be a snapshot build, so the answer is false.
        IdeaPluginDescriptor pluginDescriptor = getPluginDescriptor();
        if (pluginDescriptor == null) {
            return false;
        }

        String version = pluginDescriptor.getVersion();

        // Matches case-insensitively anywhere in the version, so both "1.0-SNAPSHOT" and
        // "1.0.snapshot" count, while a null version gives false.
        return StringUtils.containsIgnoreCase(version, "snapshot");
    }

    public static boolean isSpringPluginEnabled() {
        return isPluginEnabled("com.intellij.spring");
    }

    public static boolean isHaveAndEnableMapstructPlugin() {
        // Either plugin id being installed and enabled is enough, because isPluginEnabled stops at
        // the first enabled id.
        return isPluginEnabled(MAPSTRUCT_PLUGIN, MAPSTRUCT_GIGA_IDE_BUNDLED_PLUGIN);
    }

    public static boolean isSpringBootAssistantPluginEnabled() {
        return isPluginEnabled("dev.flikas.idea.spring.boot.assistant.plugin");
    }

    public static boolean isEndpointsPluginEnabled() {
        return isPluginEnabled("com.intellij.microservices.ui");
    }

    private static boolean isPluginEnabled(String @NotNull ... pluginIds) {
        // Ids are tried in order; an id with no installed plugin is skipped, and an empty array
        // gives false.
        for (String pluginId : pluginIds) {
            PluginDescriptor plugin = findPluginById(pluginId);
            if (plugin != null && plugin.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("java:S1144")
    private static boolean hasPluginById(@NotNull String pluginId) {
        return findPluginById(pluginId) != null;
    }

    @Nullable
    public static PluginDescriptor findPluginById(@NotNull String pluginId) {
        // Does a linear scan over every plugin the platform knows and returns the first one whose
        // id string matches exactly, or null.
        IdeaPluginDescriptor[] plugins = PluginManagerCore.getPlugins();
        return StreamEx.of(plugins)
                .findFirst(ideaPluginDescriptor -> pluginId.equals(ideaPluginDescriptor.getPluginId().getIdString()))
                .orElse(null);
    }

    //use isClassAvailableInLibraries with module
    @Deprecated
    public static boolean isClassAvailableInLibraries(Project project, String fqn) {
        // Passing a null module makes the lookup use the project-wide cache and the all-scope
        // search.
        return isClassAvailableInLibraries(project, null, fqn);
    }

    public static boolean isClassAvailableInLibraries(Project project, @Nullable Module module, String fqn) {
        // While indexes are being built the answer is false, and nothing is cached, so the same
        // call can later return true.
        if (DumbService.isDumb(project)) {
            return false;
        }

        // Each pass fetches the cache again, because a fresh map may have replaced the old one
        // after a library change. A failed entry is removed so that the next get runs the lookup
        // again. If every pass fails, the method returns false.
        for (int i = 0; i < LIBRARY_CLASSES_CACHE_RETRY_COUNT; i++) {
            ClassCacheValue value = getLibraryClassCache(project, module).get(fqn);
            // A missing entry ends the lookup with false rather than counting as a retry.
            if (value == null) {
                return false;
            }
            if (!value.invalidate) {
                return value.result;
            }
            getLibraryClassCache(project, module).remove(fqn);
        }
        return false;
    }

    public static boolean isClassAvailableInRuntime(Module module, String fqn) {
        // The runtime scope of the module, with tests left out, is searched directly, so this path
        // does not use the class-presence cache.
        GlobalSearchScope scope = module.getModuleRuntimeScope(false);
        return ReadAction.compute(() -> isClassAvailable(fqn, module.getProject(), scope));
    }

    public static String pluralForm(String word) {
        // Delegates to the Evo Inflector English rules, for example "category" becomes
        // "categories".
        return English.plural(word);
    }

    @NotNull
    public static String decapitalize(@Nullable String value) {
        // Null and "" both give "", so callers never receive null.
        return StringUtil.isEmpty(value) ? "" : StringUtil.decapitalize(value);
    }

    public static String convertTextToFullHtml(String text) {
        // The regex \n turns each newline into a br tag, and the text is wrapped in a div with
        // class content. For example, "a\nb" gives a body with the content "a<br>b".
        return "<html><body><div class='content'>" +
                text.replaceAll("\\n", "<br>") +
                "</div></body></html>";
    }

    @Nullable
    public static String getKeyFromValue(Map<String, String> map, String value) {
        // Returns the key of the first entry whose value matches under the identifier comparison
        // of DbIdentifierHelper. With duplicate values, the map's iteration order decides which
        // key wins.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (DbIdentifierHelper.compareIdentifier(value, entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    public static <T> T runWriteCommandAction(Project project, String commandName, @NotNull Computable<T> computable) {
        // Runs the computation as a named write command on the project and returns what it
        // computes.
        return WriteCommandAction.writeCommandAction(project)
                .withName(commandName)
                .compute(computable::compute);
    }

    public static boolean checkSdk(@NotNull Project project) {
        // True just when a project SDK is configured; module-level SDKs are not looked at.
        Sdk projectSdk = ProjectRootManager.getInstance(project).getProjectSdk();
        return projectSdk != null;
    }

    @Nullable
    public static String substringAfterLast(String text, @NotNull String... separators) {
        // Separators are tried in the given order and the first one that occurs wins, not the
        // rightmost match across all of them. For example, "a.b/c" with "." then "/" gives "b/c".
        // Returns null if none occurs.
        for (String separator : separators) {
            String substring = StringUtil.substringAfterLast(text, separator);
            if (substring != null) {
                return substring;
            }
        }
        return null;
    }

    public static boolean containsIgnoreCase(Collection<String> strings, String search) {
        // Returns true on the first case-insensitive equal element; an empty collection gives
        // false.
        for (String string : strings) {
            if (StringUtils.equalsIgnoreCase(search, string)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isUltimate() {
        return ApplicationUtilsKt.isUltimate();
    }

    public static boolean hasUltimateSubscription() {
        // Counts as a subscription only in an Ultimate build whose licensing facade exists and
        // reports a licensee.
        if (ApplicationUtilsKt.isUltimate()) {
            LicensingFacade instance = LicensingFacade.getInstance();
            if (instance != null) {
                return instance.licensedTo != null;
            }
        }
        return false;
    }

    public static boolean isGigaIde() {
        // When the property is unset, the default vendor string is used, which never equals the
        // compared value, so the result is false.
        return System.getProperty(PROPERTY_VENDOR_NAME, "JetBrains").equals("GIGAIDE");
    }

    public static boolean isOpenIde() {
        return System.getProperty(PROPERTY_VENDOR_NAME, "JetBrains").equals("OpenIDE");
    }

    public static boolean isOpenIdePro() {
        // Written with the constant on the left so that an unset property gives false instead of
        // throwing.
        return "OpenIdePro".equals(System.getProperty(PROPERTY_PLATFORM_PREFIX));
    }

    public static boolean isJpaProject(Project project) {
        return isJpaProject(project, null);
    }

    public static boolean isJpaProject(Project project, @Nullable Module module) {
        // The Entity annotation name is resolved for this project and module, then checked through
        // the class-presence cache.
        return isClassAvailableInLibraries(project, module, JpaEntityAnnotation.Entity.getFqn(project, module));
    }

    public static boolean isJpaInScope(Project project, @NotNull GlobalSearchScope scope) {
        // Searches the scope directly for every known Entity annotation name and stops at the
        // first one found.
        return JpaEntityAnnotation.Entity.getAllFqns(project)
                .stream().anyMatch(entityFqn -> isClassAvailable(entityFqn, project, scope));
    }

    public static boolean isJakartaProject(Project project, Module module) {
        // Builds the name by joining the package prefix with the string form of the Entity
        // constant.
        if (!isClassAvailableInLibraries(project, module, "jakarta.persistence." + JpaEntityAnnotation.Entity)) {
            // no jakarta persistence library
            return false;
        }

        if (!isClassAvailableInLibraries(project, module, "javax.persistence." + JpaEntityAnnotation.Entity)) {
            // jakarta only
            return true;
        }

        // both jakarta and javax are present: not jakarta for a Micronaut project
        return !isClassAvailableInLibraries(project, module, "io.micronaut.runtime.Micronaut");
    }

    public static boolean isJacksonProject(Project project, Module module) {
        return isClassAvailableInLibraries(project, module, "com.fasterxml.jackson.annotation.JsonIgnoreProperties");
    }

    public static boolean isJakarta3_1Project(Project project) {
        // Uses the all-scope class cache, then looks for a field named UUID in GenerationType. A
        // missing class or missing field gives false.
        PsiClass generationTypeClass = getLibraryClassInAllScope(project, "jakarta.persistence.GenerationType");
        PsiField[] generationTypes = generationTypeClass != null ? generationTypeClass.getFields() : null;
        return generationTypes != null && Arrays.stream(generationTypes).anyMatch(it -> it.getName().equals("UUID"));
    }

    public static boolean isSpringBootProject(Project project) {
        return isSpringBootProject(project, null);
    }

    public static boolean isSpringBootProject(Project project, @Nullable Module module) {
        // The SpringBootApplication annotation is the marker; a null module searches the whole
        // project.
        return isClassAvailableInLibraries(project, module, "org.springframework.boot.autoconfigure.SpringBootApplication");
    }


    public static boolean isSpringBootProject(Module module) {
        // Same check as above, with the project taken from the module.
        return isClassAvailableInLibraries(module.getProject(), module, "org.springframework.boot.autoconfigure.SpringBootApplication");
    }

    @RequiresReadLock
    public static boolean isSpringBootAvailable(Project project, GlobalSearchScope searchScope) {
        // Searches the given scope directly without the cache, which is why the caller must hold
        // the read lock.
        return isClassAvailable("org.springframework.boot.autoconfigure.SpringBootApplication", project, searchScope);
    }

    //use isHibernateProject with module
    @Deprecated
    public static boolean isHibernateProject(Project project) {
        return isHibernateProject(project, null);
    }

    public static boolean isHibernateProject(Project project, Module module) {
        // HibernatePersistenceProvider is the marker class for any Hibernate ORM on the classpath.
        return isClassAvailableInLibraries(project, module, "org.hibernate.jpa.HibernatePersistenceProvider");
    }

    //use isHibernate6Project with module
    @Deprecated
    public static boolean isHibernate6Project(Project project) {
        return isHibernate6Project(project, null);
    }

    public static boolean isHibernate6Project(Project project, Module module) {
        // JdbcTypeCode is the marker for the 6.x line, so a true result means at least that line
        // is present.
        return isClassAvailableInLibraries(project, module, "org.hibernate.annotations.JdbcTypeCode");
    }

    public static boolean isHibernateVersionPlus(@NotNull Project project, int majorVersion, int minorVersion) {
        // Patch defaults to 0, so (6, 2) means 6.2.0 or newer.
        return isHibernateVersionPlus(project, majorVersion, minorVersion, 0);
    }

    public static boolean isHibernateVersionPlus(@NotNull Project project, int majorVersion, int minorVersion, int patchVersion) {
        SemVer hibernateVersion = getHibernateVersion(project);
        return hibernateVersion != null && hibernateVersion.isGreaterOrEqualThan(majorVersion, minorVersion, patchVersion);
    }

    @Nullable
    public static SemVer getHibernateVersion(@NotNull Project project) {
        // The version is cached on the project under HIBERNATE_VERSION_KEY; the false argument
        // means parameter tracking is off.
        return ReadAction.compute(() -> CachedValuesManager.getManager(project).getCachedValue(
                project,
                HIBERNATE_VERSION_KEY,
                () -> {
                    // Only the project-level library table is scanned here.
                    Library[] libraries = LibraryTablesRegistrar.getInstance().getLibraryTable(project).getLibraries();
                    if (libraries.length == 0) {
                        // An empty table gives null tied to EVER_CHANGED, so that result is never
                        // reused and the scan runs again on the next call.
                        return Result.create(null, ModificationTracker.EVER_CHANGED);
                    }

                    SemVer hibernateVersion = null;
                    for (Library library : libraries) {
                        String coordinates = LibraryUtils.extractCoordinates(library);
                        if (StringUtil.isEmpty(coordinates)) {
                            continue;
                        }
                        // Only coordinates of exactly group:artifact:version are used; any other
                        // shape is skipped.
                        String[] coordinatesSplit = coordinates.split(":");
                        if (coordinatesSplit.length != 3) {
                            continue;
                        }
                        String groupAndArtifact = coordinatesSplit[0] + ":" + coordinatesSplit[1];
                        // Both the old and the new Hibernate group ids are accepted, compared
                        // case-insensitively. The first matching library ends the scan.
                        if (HIBERNATE_DEPENDENCY_NAME.equalsIgnoreCase(groupAndArtifact)
                                || HIBERNATE_NEW_DEPENDENCY_NAME.equalsIgnoreCase(groupAndArtifact)) {
                            String version = coordinatesSplit[2];
                            SemVer parsedHibernateVersion = parseSemVerFromText(version);
                            // A present but unparsable version maps to UNPARSED_VERSION, so
                            // callers can tell "found" from "absent".
                            hibernateVersion = Objects.requireNonNullElse(parsedHibernateVersion, UNPARSED_VERSION);
                            break;
                        }
                    }

                    // The result, including null when nothing matched, lives until
                    // LibraryModificationTracker reports a change.
                    return Result.create(hibernateVersion, LibraryModificationTracker.getInstance(project));
                },
                false
        ));
    }

    @Nullable
    public static SemVer parseSemVerFromText(@Nullable String s) {
        // Needs at least two dots, and both major and minor must be plain non-negative numbers.
        // For example, "6.2.7.Final" gives 6.2.7, "5.4" gives null, and "6.x.1" gives null because
        // minor parses to -1.
        if (s != null) {
            int majorEndIdx = s.indexOf('.');
            if (majorEndIdx >= 0) {
                int minorEndIdx = s.indexOf('.', majorEndIdx + 1);
                if (minorEndIdx >= 0) {
                    int major = StringUtil.parseInt(s.substring(0, majorEndIdx), -1);
                    int minor = StringUtil.parseInt(s.substring(majorEndIdx + 1, minorEndIdx), -1);

                    if (major >= 0 && minor >= 0) {
                        // Everything after the second dot counts only for its leading digits, so
                        // "7.Final" gives patch 7 and an empty or "-SNAPSHOT" tail gives 0.
                        int patch = parseIntSafely(s.substring(minorEndIdx + 1), 0);
                        // The original text is kept as the raw string of the SemVer, and it
                        // includes any suffix.
                        return new SemVer(s, major, minor, patch);
                    }
                }
            }
        }
        return null;
    }

    private static int parseIntSafely(String s, int defaultValue) {
        // Collects code points until the first non-digit, so "12rc" becomes "12". An empty result
        // falls back to defaultValue through StringUtil.parseInt.
        StringBuilder stringBuilder = new StringBuilder();
        s.chars()
                .takeWhile(Character::isDigit)
                .forEach(stringBuilder::appendCodePoint);
        return StringUtil.parseInt(stringBuilder.toString(), defaultValue);
    }

    @Deprecated
    public static boolean isHibernateEnversProject(Project project) {
        // Uses the project-wide cache, because no module is passed.
        return isClassAvailableInLibraries(project, "org.hibernate.envers.Audited");
    }

    public static boolean isHibernateEnversProject(Project project, Module module) {
        return isClassAvailableInLibraries(project, module, "org.hibernate.envers.Audited");
    }

    public static boolean isEclipseLinkProject(Project project) {
        // Uses the project-wide cache through the module-less overload.
        return isClassAvailableInLibraries(project, "org.eclipse.persistence.jpa.PersistenceProvider");
    }

    public static boolean isSpringDataJpaProject(Project project) {
        return isSpringDataJpaProject(project, null);
    }

    public static boolean isSpringDataJpaInScope(Project project, GlobalSearchScope searchScope) {
        // Searches the given scope directly rather than using the presence cache.
        return isClassAvailable("org.springframework.data.jpa.repository.JpaRepository", project, searchScope);
    }

    public static boolean isSpringDataJpaProject(Project project, @Nullable Module module) {
        return isClassAvailableInLibraries(
                project, module, "org.springframework.data.jpa.repository.JpaRepository"
        );
    }

    public static boolean isSpringDataMongoDbProject(@NotNull Project project) {
        return isSpringDataMongoDbProject(project, null);
    }

    public static boolean isSpringDataMongoDbProject(@NotNull Project project, @Nullable Module module) {
        return isClassAvailableInLibraries(
                project, module, "org.springframework.data.mongodb.repository.MongoRepository"
        );
    }

    public static boolean isSpringDataElasticsearchProject(@NotNull Project project, @Nullable Module module) {
        return isClassAvailableInLibraries(
                project, module, "org.springframework.data.elasticsearch.repository.ElasticsearchRepository"
        );
    }

    public static boolean isReactAdminUtilsAvailable(Project project, GlobalSearchScope searchScope) {
        return isClassAvailable("io.amplicode.rautils.patch.ObjectPatcher", project, searchScope);
    }

    public static boolean isSpringWebMvcAvailable(@NotNull Project project, @NotNull GlobalSearchScope searchScope) {
        return isClassAvailable("org.springframework.web.servlet.config.annotation.WebMvcConfigurer", project, searchScope);
    }

    public static boolean isSpringWebFluxAvailable(@NotNull Project project, GlobalSearchScope searchScope) {
        return isClassAvailable("org.springframework.web.reactive.config.WebFluxConfigurer", project, searchScope);
    }

    public static boolean isLombokAvailable(PsiElement psiElement) {
        Project project = psiElement.getProject();
        Module module = ModuleUtil.findModuleForPsiElement(psiElement);
        // The module found for the element selects the per-module cache; if no module is found,
        // the null module falls back to the project-wide cache.
        return isClassAvailableInLibraries(project, module, "lombok.Getter");
    }

    public static boolean isLombokAvailable(Project project, @Nullable Module module) {
        return isClassAvailableInLibraries(project, module, "lombok.Getter");
    }

    public static boolean isLombokSuperBuilderAvailable(PsiElement psiElement) {
        Project project = psiElement.getProject();
        Module module = ModuleUtil.findModuleForPsiElement(psiElement);
        // SuperBuilder is in the experimental package, so a Lombok version that lacks it gives
        // false even when Getter is present.
        return isClassAvailableInLibraries(project, module, "lombok.experimental.SuperBuilder");
    }

    public static boolean isSpringDataProject(Project project, @Nullable Module module) {
        return isClassAvailableInLibraries(project, module, "org.springframework.data.repository.Repository");
    }

    public static boolean isSpringDataRelationalProject(Project project) {
        return isSpringDataRelationalProject(project, null);
    }

    public static boolean isSpringDataRelationalProject(Project project, @Nullable Module module) {
        return isClassAvailableInLibraries(project, module, "org.springframework.data.relational.core.mapping.Table");
    }

    public static boolean isMyBatisProject(Project project, @Nullable Module module) {
        return isClassAvailableInLibraries(
                project, module, "org.apache.ibatis.annotations.Mapper"
        );
    }

    public static boolean isSpringDataProject(Project project) {
        return isSpringDataProject(project, null);
    }

    public static boolean isSpringDataAvailable(Project project, GlobalSearchScope searchScope) {
        return isClassAvailable("org.springframework.data.repository.Repository", project, searchScope);
    }

    public static boolean isSpringData3Project(Project project) {
        // PageableUtils is the marker class used to tell the Spring Data 3 line apart.
        return isClassAvailableInLibraries(project, "org.springframework.data.jpa.support.PageableUtils");
    }

    public static boolean isBlazePersistenceProject(Project project, @Nullable Module module) {
        return isClassAvailableInLibraries(project, module, "com.blazebit.persistence.view.EntityView");
    }

    public static boolean hasVladMihalceaHibernateTypes(Project project) {
        // True if any class in the immutable type list of HibernateCustomTypeServiceImpl is found
        // project-wide.
        return HibernateCustomTypeServiceImpl.Companion.getIMMUTABLE_TYPES_FQN()
                .stream()
                .anyMatch(it -> isClassAvailableInLibraries(project, it));
    }

    public static boolean isSpringJdbcProject(Project project, GlobalSearchScope searchScope) {
        return isClassAvailable("org.springframework.jdbc.core.JdbcTemplate", project, searchScope);
    }

    public static String getVladMihalceaHibernateTypesBasePackage(Project project) {
        List<String> basePackages = HibernateCustomTypeServiceImpl.Companion.getBASE_PACKAGES();
        List<String> immutableTypesFqn = HibernateCustomTypeServiceImpl.Companion.getIMMUTABLE_TYPES_FQN();

        // The first type name from the immutable list that is present decides the base package.
        Optional<String> availableClassFqn = immutableTypesFqn
                .stream()
                .filter(it -> isClassAvailableInLibraries(project, it))
                .findFirst();

        // Returns the first base package that prefixes the found class name. If no type is
        // present, or no package matches, the result is null.
        return availableClassFqn.flatMap(s -> basePackages.stream()
                        .filter(s::startsWith)
                        .findFirst())
                .orElse(null);
    }

    public static boolean isGraphQlProject(Project project, GlobalSearchScope searchScope) {
        return isClassAvailable("org.springframework.graphql.data.method.annotation.QueryMapping", project, searchScope);
    }

    //the package of WebMvcTest differs between Spring Boot versions
    public static boolean isWebMvcTestsAvailable(@NotNull Project project, @NotNull GlobalSearchScope searchScope) {
        return isClassAvailable("org.junit.jupiter.api.Test", project, searchScope) &&
                (
                        //older package
                        isClassAvailable("org.springframework.boot.test.autoconfigure.web.servlet.WebMvcTest", project, searchScope)
                                //newer package
                                || isClassAvailable("org.springframework.boot.webmvc.test.autoconfigure.WebMvcTest", project, searchScope)
                );
    }

    public static boolean isJSpecifyProject(Project project, @Nullable Module module) {
        return isClassAvailableInLibraries(project, module, "org.jspecify.annotations.Nullable");
    }

    @Nullable
    public static PsiClass getLibraryClassInAllScope(Project project, @NotNull String fqn) {
        return ReadAction.compute(() -> {
            // Each class name gets its own cache key from CacheKeyStore, with a fixed suffix
            // appended.
            Key<CachedValue<PsiClass>> key = CacheKeyStore.getInstance(project).getKey(fqn + "JpaUtils");
            return CachedValuesManager.getManager(project).getCachedValue(project, key, () -> {
                Library[] libraries = LibraryTablesRegistrar.getInstance().getLibraryTable(project).getLibraries();
                if (libraries.length == 0) {
                    // An empty library table is not cached, so a later call retries once libraries
                    // appear.
                    return Result.create(null, ModificationTracker.EVER_CHANGED);
                }

                // Alternative resolve lets the lookup run while indexes are being built, instead
                // of failing.
                return DumbService.getInstance(project).computeWithAlternativeResolveEnabled(() -> {
                    PsiClass foundClass;
                    try {
                        foundClass = JavaPsiFacade.getInstance(project).findClass(fqn, GlobalSearchScope.allScope(project));
                    } catch (ProcessCanceledException pce) {
                        // Cancellation is rethrown so the platform can abort the read action;
                        // swallowing it would leave the operation running.
                        throw pce;
                    } catch (Throwable ignored) {
                        // Any other failure is cached as null until the next library change.
                        foundClass = null;
                    }
                    return Result.create(foundClass, LibraryModificationTracker.getInstance(project));
                });
            }, false);
        });
    }

    public static boolean isKotlinSupport(Project project) {
        // Without the extension there is no Kotlin support to ask about.
        KotlinExtension extension = KotlinExtension.getInstanceOrNull(project);
        if (extension == null) {
            return false;
        }
        Module[] modules = ModuleManager.getInstance(project).getModules();
        // Modules with no content roots are skipped; any remaining module that supports Kotlin
        // makes the answer true.
        return Arrays.stream(modules)
                .filter(it -> ModuleRootManager.getInstance(it).getContentRoots().length != 0)
                .anyMatch(extension::isKotlinSupport);
    }

    public static boolean isJavaLanguageGreaterOrEqual(Project project, LanguageLevel level) {
        // Compares the project-wide language level; module overrides are not consulted.
        return LanguageLevelProjectExtension.getInstance(project).getLanguageLevel().isAtLeast(level);
    }

    public static String toUnderscore(String str) {
        // Converts lower camel case to upper underscore case, for example "firstName" becomes
        // "FIRST_NAME".
        return CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_UNDERSCORE, str);
    }

    public static boolean isHibernateOrJakartaValidatorSupport(Project project, Module module) {
        // True if any validation library entry has its marker class present for the module.
        return ValidationLibrary.getEntries().stream()
                .anyMatch(it -> isClassAvailableInLibraries(project, module, it.getFqn()));
    }

    @NotNull
    public static String separateByCamelCase(@NotNull String value) {
        // For example, "firstName" splits into "first" and "Name", and these are joined as "First
        // Name". "URL" gives "U R L", because every capital starts a new piece.
        return StreamEx.of(CAMEL_CASE_PATTERN.split(value))
                .nonNull()
                .map(StringUtil::capitalize)
                .joining(" ");
    }

    private static boolean isClassAvailable(String classQName, Project project, GlobalSearchScope searchScope) {
        // Any Throwable from the lookup gives false, so a false result can also mean the lookup
        // failed.
        try {
            return JavaPsiFacade.getInstance(project)
                    .findClass(classQName, searchScope) != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean isLibraryVersionGreaterOrEqualThan(Module module, String minMavenCoordinates) {
        // Expects group:artifact:version, for example "org.hibernate.orm:hibernate-core:6.2.0".
        // Extra parts after the version are ignored.
        String[] mavenCoordinatesSplitted = minMavenCoordinates.split(":");
        if (mavenCoordinatesSplitted.length < 3) {
            throw new IllegalArgumentException(
                    "Passed maven coordinates do not contain groupId, artifactId or version: " + minMavenCoordinates
            );
        }

        String mavenCoordinatesVersion = mavenCoordinatesSplitted[2];
        // The minimum version must parse, for example "6.2" has one dot and is rejected.
        SemVer mavenCoordinatesSemVer = parseSemVerFromText(mavenCoordinatesVersion);

        if (mavenCoordinatesSemVer == null) {
            throw new IllegalArgumentException(
                    "Unparsable maven coordinates version: " + minMavenCoordinates
            );
        }

        // Only the group and artifact are used to find the installed version.
        SemVer libraryVersion = getLibraryVersion(module, mavenCoordinatesSplitted[0], mavenCoordinatesSplitted[1]);

        return libraryVersion != null && libraryVersion.isGreaterOrEqualThan(mavenCoordinatesSemVer);
    }


    @Nullable
    public static SemVer getLibraryVersion(Module module, String groupId, String artifactId) {
        Project project = module.getProject();
        String groupAndArtifactId = groupId + ":" + artifactId;
        // The key depends only on group and artifact, and the value is stored on the project
        // rather than on the module.
        Key<CachedValue<SemVer>> key = CacheKeyStore.getInstance(project).getKey(groupAndArtifactId);
        return ReadAction.compute(() -> CachedValuesManager.getManager(project)
                .getCachedValue(project, key, () -> {
                    Library[] libraries = LibraryTablesRegistrar.getInstance().getLibraryTable(project).getLibraries();

                    if (libraries.length == 0) {
                        // An empty table is not cached, so the lookup runs again on the next call.
                        return Result.create(null, ModificationTracker.EVER_CHANGED);
                    }

                    // The platform reads the version of that library for the module.
                    String libraryVersion = JavaLibraryUtil.getLibraryVersion(module, groupAndArtifactId);
                    if (libraryVersion == null) {
                        return Result.create(null, LibraryModificationTracker.getInstance(project));
                    }
                    SemVer librarySemVer = parseSemVerFromText(libraryVersion);
                    if (librarySemVer == null) {
                        return Result.create(UNPARSED_VERSION, LibraryModificationTracker.getInstance(project));
                    }

                    return Result.create(librarySemVer, LibraryModificationTracker.getInstance(project));
                }, false)
        );
    }

    //class presence cache, kept per module scope or per project when module is null
    private static Map<String, ClassCacheValue> getLibraryClassCache(@NotNull Project project, @Nullable Module module) {
        // Separate keys keep module maps and project maps apart, even though both are stored with
        // CachedValuesManager.
        Key<CachedValue<Map<String, ClassCacheValue>>> cacheKey =
                module != null ? LIBRARY_CLASSES_BY_MODULE_PRESENCE_KEY : LIBRARY_CLASSES_BY_PROJECT_PRESENCE_KEY;

        return CachedValuesManager.getManager(project).getCachedValue(
                module != null ? module : project,
                cacheKey,
                () -> {
                    // The factory map runs a lookup the first time a name is asked for and keeps
                    // the answer. Entries marked invalid are removed by
                    // isClassAvailableInLibraries so that they are computed again.
                    ConcurrentMap<String, ClassCacheValue> map = ConcurrentFactoryMap.createMap(classFqn ->
                            ReadAction.compute(() -> {
                                // A module search covers its dependencies and libraries with tests
                                // left out, while the project case searches everything.
                                GlobalSearchScope scope = module != null ?
                                        module.getModuleWithDependenciesAndLibrariesScope(false) :
                                        GlobalSearchScope.allScope(project);
                                try {
                                    boolean hasClass = JavaPsiFacade.getInstance(project).hasClass(classFqn, scope);
                                    return new ClassCacheValue(hasClass, false);
                                } catch (ProcessCanceledException pce) {
                                    // Cancellation must propagate rather than be stored as a
                                    // failed entry.
                                    throw pce;
                                } catch (Throwable ignored) {
                                    return INVALID_CLASS_CACHE_VALUE;
                                }
                            })
                    );
                    // The whole map is dropped when the Java library tracker changes, so every
                    // answer is recomputed after a dependency change.
                    return Result.create(map, JavaLibraryModificationTracker.getInstance(project));
                },
                false
        );
    }
}
