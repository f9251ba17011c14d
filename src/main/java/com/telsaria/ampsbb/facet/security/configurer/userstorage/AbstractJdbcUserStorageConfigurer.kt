/*
 * Sets up JDBC-backed user storage for Spring Security: it writes database init scripts with the
 * default users, and it writes code that registers that storage. doConfigure handles the scripts.
 * It picks Liquibase, Flyway or a plain schema file by the module's migration model, and all three
 * build on the same changelog template filled with the default users. createCodeSnippet handles
 * the code. It either extends an existing jdbcAuthentication builder chain or adds a bean method
 * that gets its data source by creating, calling or autowiring one. Subclasses supply the builder
 * start expression and the bean method's source text.
 */
package com.telsaria.ampsbb.facet.security.configurer.userstorage

import com.telsaria.ampintellij.launchOnEDT
import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.config.LiquibaseChangeIdentifier
import com.telsaria.ampjpb.flyway.FlywayCreator
import com.telsaria.ampjpb.flyway.FlywayHelper
import com.telsaria.ampjpb.flyway.LiquibaseSqlGenerator
import com.telsaria.ampjpb.liquibase.LiquibaseCreator
import com.telsaria.ampjpb.liquibase.LiquibaseManager
import com.telsaria.ampjpb.liquibase.runWithPluginClassLoader
import com.telsaria.ampjpb.liquibase.writer.ChangeLogWriterEP
import com.telsaria.ampjpb.liquibase.writer.LiquibaseFileType
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.ui.liquibase.DefaultChangeLogTreeBuilder
import com.telsaria.ampjpb.ui.liquibase.IncludeInfo
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampsbb.facet.dbmigration.DbMigrationConfigurer
import com.telsaria.ampsbb.facet.dbmigration.liquibase.ChangeLogType
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.CodeSnippetProvider
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurationConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.jpa.datasource.DataSourceWriter
import com.telsaria.ampsbb.jpa.datasource.SpringDataSource
import com.telsaria.ampsbb.jpa.datasource.SpringDataSourceManager
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.security.userstorage.JdbcUserStorageModel
import com.telsaria.ampsbb.security.userstorage.PredefinedUserModel
import com.telsaria.ampsbb.service.BeanInfoModel
import com.telsaria.ampsbb.service.DbMigrationService
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.service.security.SecurityService
import com.telsaria.ampsbb.structure.configuration.jpa.DbMigrationModel
import com.intellij.ide.highlighter.XmlFileType
import com.intellij.ide.util.DirectoryUtil
import com.intellij.lang.Language
import com.intellij.lang.java.JavaLanguage
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.openapi.util.Computable
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiManager
import com.intellij.psi.XmlElementFactory
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.startOffset
import com.intellij.psi.xml.XmlFile
import com.intellij.util.ExceptionUtil
import com.intellij.util.IncorrectOperationException
import java.nio.file.Paths
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.toUElement

abstract class AbstractJdbcUserStorageConfigurer(
    model: SpringSecurityConfigurationModel,
    hModule: HModule,
    parent: SecurityConfigurer? = null
) : SecurityConfigurationConfigurer(model, hModule, parent), CodeSnippetProvider {

    /**
     * Resolved on first use, because only the builder check and the builder update need it.
     */
    private val securityService: SecurityService by lazy {
        project.service<SecurityService>()
    }

    private val psiManager: PsiManager by lazy { PsiManager.getInstance(project) }
    private val psiDocumentManager = PsiDocumentManager.getInstance(project)

    /**
     * Init scripts are written only when the user asked for them and a data source is chosen. A
     * security model without a JdbcUserStorageModel makes this a no-op.
     */
    override fun doConfigure() {
        val storageModel = model.securityModels.find {
            it is JdbcUserStorageModel
        } as? JdbcUserStorageModel ?: return

        if (storageModel.createInitScripts && storageModel.dataSource != null) {
            createInitScripts(storageModel)
        }
    }

    /**
     * If the configuration class already configures jdbcAuthentication on
     * AuthenticationManagerBuilder, that chain gets withUser calls. Otherwise a new bean method is
     * added to the class.
     */
    override fun createCodeSnippet(configurationClass: PsiClass?) {
        if (configurationClass == null) {
            return
        }

        val storageModel = model.securityModels.find {
            it is JdbcUserStorageModel
        } as? JdbcUserStorageModel ?: return

        if (isConfiguredInBuilder(configurationClass)) {
            updateBuilderConfiguration(storageModel, configurationClass)
        } else {
            createBeanStorage(configurationClass, storageModel)
        }
    }

    /**
     * The data source is non-null here, because doConfigure checks it before calling.
     */
    private fun createInitScripts(model: JdbcUserStorageModel) {
        val dataSource = model.dataSource!!

        val module = dataSource.module
        // An explicit migration model on the storage model takes precedence over the one read from
        // the data source. With neither, no scripts are written.
        val dbMigrationModel =
            model.migrationModel
                ?: project.service<DbMigrationService>().readDbMigrationModel(dataSource)
                ?: return

        // Migration tooling is configured first, so the directories, files and dependencies the
        // script writers look up exist before they run.
        DbMigrationConfigurer(dbMigrationModel, HModule.of(module), null, this).configure()

        write(project) {
            // Script writers are dispatched inside a write action. Any other migration kind writes
            // nothing.
            when (dbMigrationModel) {
                is DbMigrationModel.Liquibase -> createLiquibaseInitScripts(model, dbMigrationModel)
                is DbMigrationModel.Flyway -> createFlywayInitScripts(model)
                is DbMigrationModel.Sql -> createSpringInitScripts(model)
                else -> {}
            }
        }
    }

    /**
     * Turns the users template into a changelog in the configured format and includes it in the
     * main changelog. It returns silently when the template, the changelog directory, the written
     * file or the main changelog is missing.
     */
    private fun createLiquibaseInitScripts(model: JdbcUserStorageModel, dbMigrationModel: DbMigrationModel.Liquibase) {
        val liquibaseModel = dbMigrationModel.liquibaseConfigurationModel
        val usersFile = defaultUsersChangelogFile(model.defaultUsers) ?: return
        val changeLogType = liquibaseModel.changeLogType

        val liquibaseManager = LiquibaseManager.getInstance(project)
        val changelogDir = liquibaseManager.getSpringChangeLogFile(liquibaseModel.changelogMasterDir) ?: return

        val treeBuilder = DefaultChangeLogTreeBuilder(project)
        val rootNode = DefaultMutableTreeNode("Root")
        // The builder gets a new, otherwise unused tree only so that createChangeLogModel can be
        // called. The model stays in the default format unless the changelog type is YAML.
        treeBuilder.init(emptyMap(), DefaultTreeModel(rootNode), rootNode, DefaultMutableTreeNode("Ignored"))
        val changeLogModel = treeBuilder.createChangeLogModel()
        if (changeLogType == ChangeLogType.YAML) {
            changeLogModel.fileType = LiquibaseFileType.YAML
        }

        // The text of every changeSet tag, separated by blank lines, becomes the body the writer
        // serialises into the target format.
        val tags = usersFile.rootTag!!
            .findSubTags("changeSet")
            .joinToString(separator = "\n\n") { it.text }

        val usersChangeLog = runWithPluginClassLoader {
            // The writer is chosen by the lowercased type name, so YAML looks up "yaml".
            val writer = ChangeLogWriterEP.getInstance(project, changeLogType.name.lowercase())
            writer
                .writeChangeLogIntoFile(
                    changeLogModel, tags,
                    LiquibaseCreator.ObjectQuotingStrategy.QUOTE_ONLY_RESERVED_WORDS,
                    emptyList(), null
                )
                .file?.virtualFile
        } ?: return

        // The main changelog is expected to be named filename plus the changelog type's extension,
        // for example db.changelog-master.yaml, or .yml for YAML. If that file is absent, nothing
        // is included.
        val mainChangeLogFile = changelogDir.findChild("${liquibaseModel.filename}.${changeLogType.name.lowercase()}")
            ?: changelogDir.findChild("${liquibaseModel.filename}.yml").takeIf { changeLogType == ChangeLogType.YAML }
            ?: return

        val mainChangeLog = psiManager.findFile(mainChangeLogFile) ?: return
        // The VFS is refreshed by path so the file just written on disk is visible before it is
        // resolved to PSI.
        val toIncludeChangeLog = psiManager.findFile(LocalFileSystem.getInstance().refreshAndFindFileByPath(usersChangeLog.path)!!)!!

        // The main changelog's document is saved and committed, and its postponed operations are
        // flushed, so the include writer sees document and PSI in sync.
        psiDocumentManager.getDocument(mainChangeLog)?.apply {
            FileDocumentManager.getInstance().saveDocument(this)
            psiDocumentManager.commitDocument(this)
            psiDocumentManager.doPostponedOperationsAndUnblockDocument(this)
        }

        // A failed include only raises a warning notification. The users changelog written above
        // stays on disk.
        try {
            ChangeLogWriterEP.getInstance(project, changeLogType.name.lowercase()).addIncludeChangeLog(
                IncludeInfo(mainChangeLog, toIncludeChangeLog, null, false), LinkedHashMap()
            )
        } catch (e: Exception) {
            val message = SpringBundle.message("liquibase.changelog.writer.error")
            HNotificationManager.getInstance(project).showNotification(
                message, ExceptionUtil.getMessage(e), NotificationType.WARNING, emptyArray<NotificationAction>(), true
            )
        }
    }

    /**
     * Converts the users changelog into SQL for the data source's database and stores it as a new
     * versioned Flyway migration.
     */
    private fun createFlywayInitScripts(model: JdbcUserStorageModel) {
        val dataSource = model.dataSource ?: return

        val result = defaultUsersTableSql(dataSource, model.defaultUsers) ?: return

        // Each generated statement is preceded by a comment naming its change identifier, for
        // example "--<id>", then the SQL, then a blank line.
        val initSql = buildString {
            appendLine("--Users and Authorities")
            appendLine()
            for ((id, createSql) in result) {
                appendLine("--$id")
                appendLine(createSql)
                appendLine()
            }
        }

        val migrationFileName = FlywayHelper.getInstance(project).generateVersionedName(emptyList())
        val flywayDir = flywayDirectory() ?: return

        // The created migration file's content is then replaced wholesale with the generated SQL.
        val file = FlywayCreator.getInstance(project).createMigrationFile(flywayDir, migrationFileName) ?: return

        val virtualFile = file.virtualFile
        VfsUtil.saveText(virtualFile, initSql)
    }

    /**
     * The Flyway directory is created inside a write action. A creation failure is reported as a
     * notification and yields null, which makes the caller skip writing.
     */
    private fun flywayDirectory(): PsiDirectory? {
        val flywayDir = FlywayHelper.getInstance(project).generateFlywayDir()
        return WriteAction.compute<PsiDirectory?, Throwable> {
            try {
                DirectoryUtil.mkdirs(psiManager, flywayDir)
            } catch (e: IncorrectOperationException) {
                HNotificationManager.getInstance(project).showNotification("Exception during create directory: $flywayDir")
                null
            }
        }
    }

    /**
     * Loads the bundled XML changelog template from this class's class loader and fills its
     * placeholders. It then appends insert tags for every user whose password could be encoded. It
     * returns null when the resource is absent.
     */
    private fun defaultUsersChangelogFile(defaultUsers: List<PredefinedUserModel>): XmlFile? {
        val filePath = "com/telsaria/ampsbb/security/storage/jdbc/db.changelog-users.xml"

        val changelogURL = javaClass.classLoader.getResource(filePath) ?: return null
        // Epoch milliseconds plus "-1" give each run its own changeSet id.
        val uniqueChangesetId = "${System.currentTimeMillis()}-1"
        val changelogText = changelogURL.readText()
            .replace("{changeSetId}", uniqueChangesetId)
            .replace("{author}", LiquibaseManager.getInstance(project).getChangeSetAuthor())

        val fileFactory = PsiFileFactory.getInstance(project)
        val usersWithPasswords = encodePasswords(defaultUsers)

        // The text is parsed into an XmlFile that lives only in memory, so the inserts below edit
        // PSI, not a file on disk.
        val file = fileFactory.createFileFromText("db.changelog-users.xml", XmlFileType.INSTANCE, changelogText) as XmlFile
        val xmlElementFactory = XmlElementFactory.getInstance(project)
        // Inserts go into the last changeSet only. If the template has none, the file is returned
        // without any users.
        file.rootTag
            ?.findSubTags("changeSet")
            ?.lastOrNull()
            ?.let { changeSet ->
                for (user in usersWithPasswords) {
                    val insertUser = """
                        <insert tableName="users">
                            <column name="username" value="${user.first.login}"/>
                            <column name="password" value="${user.second}"/>
                            <column name="enabled" valueBoolean="true"/>
                        </insert>
                                        """.trimIndent()
                    // Passing false appends the tag after the existing children, so each user's
                    // row precedes its authority rows.
                    changeSet.addSubTag(xmlElementFactory.createTagFromText(insertUser), false)

                    for (authority in user.first.roles) {
                        // Each role becomes one authorities row with a ROLE_ prefix, so role ADMIN
                        // is stored as ROLE_ADMIN.
                        val insertAuthority = """
                            <insert tableName="authorities">
                                <column name="authority" value="ROLE_${authority}"/>
                                <column name="username" value="${user.first.login}"/>
                            </insert>
                                                """.trimIndent()
                        changeSet.addSubTag(xmlElementFactory.createTagFromText(insertAuthority), false)
                    }
                }
            }

        CodeStyleManager.getInstance(project).reformat(file)
        return file
    }

    /**
     * Users whose encoder has no instance, or whose encode call returns null, are dropped, so they
     * get no insert rows at all.
     */
    private fun encodePasswords(users: List<PredefinedUserModel>): List<Pair<PredefinedUserModel, String>> =
        users.mapNotNull { user ->
            val encoder = user.passwordEncoder.encoderInstance
            val encodedPassword = encoder?.encode(user.password)
            if (encoder != null && encodedPassword != null) {
                // The encoder id goes in braces before the hash, for example "{bcrypt}" followed
                // by the encoded value. This is the prefix format Spring Security's delegating
                // password encoder reads.
                val passwordString = "{${user.passwordEncoder.encoder}}" + encodedPassword
                user to passwordString
            } else {
                null
            }
        }

    /**
     * Returns SQL keyed by Liquibase change identifier, generated for the data source's database
     * properties. It returns null if the template or its root tag is missing.
     */
    private fun defaultUsersTableSql(dataSource: SpringDataSource, defaultUsers: List<PredefinedUserModel>): Map<LiquibaseChangeIdentifier, String>? {
        val file = defaultUsersChangelogFile(defaultUsers) ?: return null
        val rootTag = file.rootTag ?: return null
        return LiquibaseSqlGenerator.getInstance(project).run(rootTag, dataSource.dbProperties, true)
    }

    /**
     * Appends the users SQL to the schema file named by the data source's schema property, keeping
     * that file's existing text first.
     */
    private fun createSpringInitScripts(model: JdbcUserStorageModel) {
        val dataSource = model.dataSource ?: return
        val propertySource = PropertiesManager.getInstance(project)
            .getDefaultPropertySource(dataSource.module) ?: return

        // Only the part after "classpath*:" is used as a path under a resource root, so
        // "classpath*:schema.sql" becomes "schema.sql". A value without that prefix is used as is.
        val schemaLocation = propertySource.getPropertyValue("${dataSource.propertiesPrefix}.schema")
            ?.substringAfter("classpath*:")
            ?: return

        val schemaVirtualFile = HModule.of(dataSource.module).resourceRoots
            .map { moduleResourceDir ->
                val basePath = moduleResourceDir.virtualFile.path
                return@map VfsUtil.findFile(Paths.get(basePath, schemaLocation), true)
            }.firstOrNull() ?: return

        val schemaFile = psiManager.findFile(schemaVirtualFile)
        val result = defaultUsersTableSql(dataSource, model.defaultUsers) ?: return

        val initSql = buildString {
            // If the schema file has no PSI, only the users section is written, and it replaces
            // the file's previous content.
            schemaFile?.let { appendLine(it.text) }
            appendLine("--Users and Authorities")
            appendLine()
            for ((id, createSql) in result) {
                appendLine("--$id")
                appendLine(createSql)
                appendLine()
            }
        }
        VfsUtil.saveText(schemaVirtualFile, initSql)
    }

    /**
     * Passed to toUserDetails to start each generated withUser expression.
     */
    abstract val builderStartExpression: String

    /**
     * securityReader can yield null, and the comparison with true treats that as not configured.
     */
    private fun isConfiguredInBuilder(configurationClass: PsiClass): Boolean {
        val javaConfigClass = configurationClass.toUElement(UClass::class.java) ?: return false
        return securityService.securityReader(
            javaConfigClass,
            "org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder",
            arrayOf("jdbcAuthentication")
        ) {
            isConfigured()
        } == true
    }

    private fun updateBuilderConfiguration(model: JdbcUserStorageModel, configurationClass: PsiClass) {
        // Chooses the last configure method that takes AuthenticationManagerBuilder as the one
        // whose jdbcAuthentication chain is extended.
        val definitionUMethod = securityService.findConfigureMethods(
            configurationClass,
            "org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder"
        ).last()
            .toUElement(UMethod::class.java) ?: return

        // For each default user, a withUser call is written into the jdbcAuthentication chain,
        // using the expression toUserDetails builds.
        securityService.securityWriter(definitionUMethod, arrayOf("jdbcAuthentication")) {
            model.defaultUsers.forEach { user ->
                write(arrayOf("withUser")) {
                    user.toUserDetails(builderStartExpression)
                }
            }
        }
    }

    /**
     * Adds a uniquely named bean method, built from the subclass template, just before the class's
     * closing brace, and returns it reformatted. Either reference passed to the template can be
     * null: the data source when no reference can be produced, the user cache when none is
     * configured.
     */
    private fun createBeanStorage(configurationClass: PsiClass, model: JdbcUserStorageModel): PsiElement? {
        // The data source is asserted non-null, so the caller must only reach this path with one
        // chosen.
        val dataSource = model.dataSource!!
        val datasourceRef = createOrAutowireDatasource(configurationClass, dataSource)

        val userCacheRef = model.userCache?.let { userCache ->
            beanInitializer.createAndGetBeanReference(configurationClass, userCache)
        }

        // Append a counter until no method of the class has this name
        var methodName = "jdbcUserDetailsService"
        var inc = 1
        while (configurationClass.methods.any { it.name == methodName }) {
            methodName = "$methodName${inc++}"
        }
        // Returns null without changing the class if no template helper exists for the class or
        // its method text cannot be parsed.
        val factory = TemplateHelper.getInstance(configurationClass) ?: return null
        val method = factory.createMethodFromText(
            jdbcUserStorageTemplate(methodName, datasourceRef, userCacheRef, model),
            configurationClass
        )
            ?: return null

        val rBrace = factory.getOrCreateRBrace(configurationClass)!!
        val newMethod = factory.addElementToClass(configurationClass, method, rBrace.startOffset)
            ?: return null

        return CodeStyleManager.getInstance(project).reformat(newMethod)
    }

    /**
     * Must return the source of a method declared with the given name, because the uniqueness
     * check above only guards that name.
     */
    abstract fun jdbcUserStorageTemplate(
        methodName: String,
        datasourceRef: String?,
        userCacheRef: String?,
        model: JdbcUserStorageModel
    ): String

    /**
     * Returns the expression the bean method uses to reach the data source: a call such as
     * "name()" for a bean method in the same class, otherwise a bean name made available through
     * autowiring.
     */
    private fun createOrAutowireDatasource(configurationClass: PsiClass, datasource: SpringDataSource): String? {
        val defaultDataSource = slowOrNonBlocking(Computable {
            SpringDataSourceManager.getInstance(project)
                .defaultDataSource(hModule.rootModule)
        })
        val beanSearch = BeanSearch.getInstance(project)

        if (datasource.isNew) {
            if (defaultDataSource != null) {
                var use = false
                // The yes/no dialog runs on the UI thread through invokeAndWait, so this call
                // blocks until the user answers.
                ApplicationManager.getApplication().invokeAndWait {
                    use = MessageDialogBuilder.yesNo(SpringBundle.message("spring.datasource.default-datasource.title"),
                        SpringBundle.message("spring.datasource.default-datasource.message")).ask(project)
                }
                if (use) {
                    val configuration = beanSearch.querySpringBootApplications(hModule.rootModule.moduleScope).firstOrNull()
                    // The default data source goes into DataSourceConfiguration next to the first
                    // Spring Boot application class, so a.b.App gives a.b.DataSourceConfiguration.
                    // Without such a class, the configuration class itself is used.
                    val fqn = configuration?.let { it.qualifiedName?.substringBeforeLast(".") + ".DataSourceConfiguration" }
                        ?: configurationClass.qualifiedName
                    createDataSource(project, defaultDataSource, fqn, configuration?.language ?: configurationClass.language)
                }
            }
            // The new data source is always written into the configuration class, whether or not
            // the default one was also created.
            createDataSource(project, datasource, configurationClass.qualifiedName, configurationClass.language)
            return "${datasource.name}()"
        } else {
            // An existing data source is matched to a bean by its init method being the data
            // source's bean method.
            val datasourceBean = beanSearch.queryAllBeans(hModule.rootModule.moduleScope).find {
                it.initMethod != null && it.initMethod == datasource.beanMethod
            }
            if (datasourceBean != null) {
                // A bean method in this same class can be called directly. A bean from elsewhere
                // is autowired into the class first.
                if ((datasourceBean.initMethod != null) && datasourceBean.initMethod?.containingClass == configurationClass) {
                    return "${datasourceBean.initMethod!!.name}()"
                } else {
                    beanInitializer.autowireBean(configurationClass, datasourceBean)
                }
                return datasourceBean.beanName
            } else {
                // With no matching bean, a field of type javax.sql.DataSource named after the data
                // source is autowired. If that class is not found in the project's libraries, null
                // is returned.
                val datasourceClass = project.findLibraryClass("javax.sql.DataSource") ?: return null
                val datasourceName = datasource.name
                beanInitializer.autowireBean(configurationClass, BeanInfoModel(datasourceName, datasourceClass))
                return datasource.name
            }
        }
    }

    private fun createDataSource(project: Project, newDatasource: SpringDataSource, configurationClass: String?, language: Language = JavaLanguage.INSTANCE) {
        // The data source definition and its driver dependency update run together in one write
        // command.
        WriteCommandAction.runWriteCommandAction(project, Runnable {
            val dataSourceWriter = DataSourceWriter.getInstance(project)
            dataSourceWriter.createDataSource(newDatasource, configurationClass, language = language)
            dataSourceWriter.updateDataSourceDriverDependency(newDatasource)
        })
    }
}
