package com.telsaria.ampjpb

import example.PluginXml
import java.nio.file.Files
import java.nio.file.Path
import javax.xml.parsers.DocumentBuilderFactory

/**
 * plugin.xml entries the JPA jobs need and the descriptor does not declare yet (proposed in
 * tools/reports/h-jpa-plugin.xml); the example host registers them as it registers plugin.xml's own.
 */
val JPA_ENTRIES = """
    <extensions defaultExtensionNs="com.telsaria.ampintellij">
        <supportedLanguage fqn="com.intellij.lang.java.JavaLanguage" language="JAVA"/>
        <supportedLanguage fqn="org.jetbrains.kotlin.idea.KotlinLanguage" language="kotlin"/>
        <languageService language="kotlin" serviceInterface="com.telsaria.ampintellij.KotlinAsJavaSmartPointerFactory" serviceImplementation="com.telsaria.ampjpb.kotlinAsJava.KotlinAsJavaSupportSmartPointerFactory"/>
        <languageService language="JAVA" serviceInterface="com.telsaria.ampjpb.action.creation.audit.AuditorAwareCreator" serviceImplementation="com.telsaria.ampjpb.action.creation.audit.AuditorAwareCreator"/>
        <languageService language="kotlin" serviceInterface="com.telsaria.ampjpb.action.creation.audit.AuditorAwareCreator" serviceImplementation="com.telsaria.ampjpb.action.entity.KtAuditorAwareCreator"/>
        <languageService language="JAVA" serviceInterface="com.telsaria.ampjpb.action.creation.entity.DtoClassFinder" serviceImplementation="com.telsaria.ampjpb.action.creation.entity.JavaDtoClassFinder"/>
        <languageService language="kotlin" serviceInterface="com.telsaria.ampjpb.action.creation.entity.DtoClassFinder" serviceImplementation="com.telsaria.ampjpb.model.dto.KtDtoClassFinder"/>
        <languageService language="JAVA" serviceInterface="com.telsaria.ampjpb.action.creation.entity.RevisionEntityCreator" serviceImplementation="com.telsaria.ampjpb.action.creation.entity.RevisionEntityCreator"/>
        <languageService language="kotlin" serviceInterface="com.telsaria.ampjpb.action.creation.entity.RevisionEntityCreator" serviceImplementation="com.telsaria.ampjpb.model.KtRevisionEntityCreator"/>
        <languageService language="JAVA" serviceInterface="com.telsaria.ampjpb.action.creation.hibernateEvent.HibernateEventCreator" serviceImplementation="com.telsaria.ampjpb.action.creation.hibernateEvent.JavaHibernateEventCreator"/>
        <languageService language="kotlin" serviceInterface="com.telsaria.ampjpb.action.creation.hibernateEvent.HibernateEventCreator" serviceImplementation="com.telsaria.ampjpb.model.KtHibernateEventCreator"/>
        <languageService language="JAVA" serviceInterface="com.telsaria.ampjpb.action.creation.mappedSuperClass.MappedSuperClassCreator" serviceImplementation="com.telsaria.ampjpb.action.creation.mappedSuperClass.JavaMappedSuperClassCreator"/>
        <languageService language="kotlin" serviceInterface="com.telsaria.ampjpb.action.creation.mappedSuperClass.MappedSuperClassCreator" serviceImplementation="com.telsaria.ampjpb.model.KtMappedSuperClassCreator"/>
        <languageService language="JAVA" serviceInterface="com.telsaria.ampjpb.action.creation.mapping.MapperCreator" serviceImplementation="com.telsaria.ampjpb.action.creation.mapping.JavaMapperCreator"/>
        <languageService language="kotlin" serviceInterface="com.telsaria.ampjpb.action.creation.mapping.MapperCreator" serviceImplementation="com.telsaria.ampjpb.model.KtMapperCreator"/>
        <languageService language="JAVA" serviceInterface="com.telsaria.ampjpb.action.creation.repository.DtoCreator" serviceImplementation="com.telsaria.ampjpb.action.creation.repository.JavaDtoCreator"/>
        <languageService language="kotlin" serviceInterface="com.telsaria.ampjpb.action.creation.repository.DtoCreator" serviceImplementation="com.telsaria.ampjpb.model.KtDtoCreator"/>
        <languageService language="JAVA" serviceInterface="com.telsaria.ampjpb.action.creation.repository.EntityViewCreator" serviceImplementation="com.telsaria.ampjpb.action.creation.repository.JavaEntityViewCreator"/>
        <languageService language="kotlin" serviceInterface="com.telsaria.ampjpb.action.creation.repository.EntityViewCreator" serviceImplementation="com.telsaria.ampjpb.model.KtEntityViewCreator"/>
        <languageService language="JAVA" serviceInterface="com.telsaria.ampjpb.action.creation.repository.ProjectionCreator" serviceImplementation="com.telsaria.ampjpb.action.creation.repository.JavaProjectionCreator"/>
        <languageService language="kotlin" serviceInterface="com.telsaria.ampjpb.action.creation.repository.ProjectionCreator" serviceImplementation="com.telsaria.ampjpb.model.KtProjectionCreator"/>
        <languageService language="JAVA" serviceInterface="com.telsaria.ampjpb.action.entity.LifecycleCallbackGenerator" serviceImplementation="com.telsaria.ampjpb.action.entity.JavaLifecycleCallbackGenerator"/>
        <languageService language="kotlin" serviceInterface="com.telsaria.ampjpb.action.entity.LifecycleCallbackGenerator" serviceImplementation="com.telsaria.ampjpb.action.entity.KtLifecycleCallbackGenerator"/>
        <languageService language="JAVA" serviceInterface="com.telsaria.ampjpb.backend.ed.EntityAttributeParser" serviceImplementation="com.telsaria.ampjpb.backend.ed.EntityAttributeParser"/>
        <languageService language="kotlin" serviceInterface="com.telsaria.ampjpb.backend.ed.EntityAttributeParser" serviceImplementation="com.telsaria.ampjpb.backend.ed.KtEntityAttributeParser"/>
        <languageService language="JAVA" serviceInterface="com.telsaria.ampjpb.backend.ed.EntityWriter" serviceImplementation="com.telsaria.ampjpb.ed.JpaJavaEntityWriter"/>
        <languageService language="kotlin" serviceInterface="com.telsaria.ampjpb.backend.ed.EntityWriter" serviceImplementation="com.telsaria.ampjpb.backend.ed.KtEntityWriter"/>
        <languageService language="JAVA" serviceInterface="com.telsaria.ampjpb.backend.ed.annotation.AnnotationAppender" serviceImplementation="com.telsaria.ampjpb.backend.ed.annotation.JavaAnnotationAppender"/>
        <languageService language="kotlin" serviceInterface="com.telsaria.ampjpb.backend.ed.annotation.AnnotationAppender" serviceImplementation="com.telsaria.ampjpb.backend.ed.annotation.KtAnnotationAppender"/>
        <languageService language="JAVA" serviceInterface="com.telsaria.ampjpb.backend.enumd.EnumParser" serviceImplementation="com.telsaria.ampjpb.backend.enumd.JavaEnumParser"/>
        <languageService language="kotlin" serviceInterface="com.telsaria.ampjpb.backend.enumd.EnumParser" serviceImplementation="com.telsaria.ampjpb.backend.enumd.KtEnumParser"/>
        <languageService language="JAVA" serviceInterface="com.telsaria.ampjpb.inspection.fix.AddNoArgConstructorFixFactory" serviceImplementation="com.telsaria.ampjpb.inspection.fix.JavaAddNoArgConstructorFixFactory"/>
        <languageService language="kotlin" serviceInterface="com.telsaria.ampjpb.inspection.fix.AddNoArgConstructorFixFactory" serviceImplementation="com.telsaria.ampjpb.model.KtAddNoArgConstructorFixFactory"/>
        <languageService language="JAVA" serviceInterface="com.telsaria.ampjpb.inspection.fix.AnnotationReplacer" serviceImplementation="com.telsaria.ampjpb.inspection.fix.JavaAnnotationReplacer"/>
        <languageService language="kotlin" serviceInterface="com.telsaria.ampjpb.inspection.fix.AnnotationReplacer" serviceImplementation="com.telsaria.ampjpb.inspection.fix.KtAnnotationReplacer"/>
        <languageService language="kotlin" serviceInterface="com.telsaria.ampjpb.model.EntityPsiClassResolver" serviceImplementation="com.telsaria.ampjpb.model.KtEntityPsiClassResolver"/>
        <languageService language="JAVA" serviceInterface="com.telsaria.ampjpb.model.RepositoryModelParser" serviceImplementation="com.telsaria.ampjpb.model.JpaJavaRepositoryModelParser"/>
        <languageService language="kotlin" serviceInterface="com.telsaria.ampjpb.model.RepositoryModelParser" serviceImplementation="com.telsaria.ampjpb.model.JpaKtRepositoryModelParser"/>
        <languageService language="JAVA" serviceInterface="com.telsaria.ampjpb.model.RepositoryUpdater" serviceImplementation="com.telsaria.ampjpb.model.JavaRepositoryUpdater"/>
        <languageService language="kotlin" serviceInterface="com.telsaria.ampjpb.model.RepositoryUpdater" serviceImplementation="com.telsaria.ampjpb.model.KtRepositoryUpdater"/>
        <languageService language="JAVA" serviceInterface="com.telsaria.ampjpb.psibuilder.PsiBuilderFactory" serviceImplementation="com.telsaria.ampjpb.psibuilder.java.JavaPsiBuilderFactory"/>
        <languageService language="kotlin" serviceInterface="com.telsaria.ampjpb.psibuilder.PsiBuilderFactory" serviceImplementation="com.telsaria.ampjpb.psibuilder.kotlin.KtPsiBuilderFactory"/>
        <languageService language="JAVA" serviceInterface="com.telsaria.ampjpb.reference.TemplateHelper" serviceImplementation="com.telsaria.ampjpb.reference.JavaTemplateHelper"/>
        <languageService language="kotlin" serviceInterface="com.telsaria.ampjpb.reference.TemplateHelper" serviceImplementation="com.telsaria.ampjpb.util.KtTemplateHelper"/>
        <languageService language="kotlin" serviceInterface="com.telsaria.ampjpb.ui.entity.attr.ChangeTypeService" serviceImplementation="com.telsaria.ampjpb.ui.toolwindow.inspector.KtChangeTypeService"/>
        <languageService language="JAVA" serviceInterface="com.telsaria.ampjpb.ui.toolwindow.inspector.InspectorModelResolver" serviceImplementation="com.telsaria.ampjpb.ui.toolwindow.inspector.JpaJavaInspectorModelResolver"/>
        <languageService language="kotlin" serviceInterface="com.telsaria.ampjpb.ui.toolwindow.inspector.InspectorModelResolver" serviceImplementation="com.telsaria.ampjpb.ui.toolwindow.inspector.JpaKtInspectorModelResolver"/>
        <languageService language="JAVA" serviceInterface="com.telsaria.ampjpb.ui.toolwindow.inspector.item.IndexModelParser" serviceImplementation="com.telsaria.ampjpb.ui.toolwindow.inspector.JavaIndexParser"/>
        <languageService language="kotlin" serviceInterface="com.telsaria.ampjpb.ui.toolwindow.inspector.item.IndexModelParser" serviceImplementation="com.telsaria.ampjpb.ui.toolwindow.inspector.KtIndexParser"/>
        <languageService language="JAVA" serviceInterface="com.telsaria.ampjpb.ui.toolwindow.palette.GenerateRepositoryMethodHandler" serviceImplementation="com.telsaria.ampjpb.ui.toolwindow.palette.JavaGenerateRepositoryMethodHandler"/>
        <languageService language="kotlin" serviceInterface="com.telsaria.ampjpb.ui.toolwindow.palette.GenerateRepositoryMethodHandler" serviceImplementation="com.telsaria.ampjpb.ui.toolwindow.palette.KtGenerateRepositoryMethodHandler"/>
        <languageService language="kotlin" serviceInterface="com.telsaria.ampjpb.ui.validation.ReservedKeywordChecker" serviceImplementation="com.telsaria.ampjpb.ui.validation.KtReservedKeywordChecker"/>
        <languageService language="JAVA" serviceInterface="com.telsaria.ampjpb.util.AnnotationParser" serviceImplementation="com.telsaria.ampjpb.util.AnnotationParser"/>
        <languageService language="kotlin" serviceInterface="com.telsaria.ampjpb.util.AnnotationParser" serviceImplementation="com.telsaria.ampjpb.backend.ed.annotation.KtAnnotationParser"/>
    </extensions>
    <extensions defaultExtensionNs="com.intellij">
        <projectService serviceInterface="com.telsaria.ampjpb.backend.persistenceunit.PersistenceUnitLoader" serviceImplementation="com.telsaria.ampjpb.backend.persistenceunit.PersistenceUnitLoaderImpl"/>
    </extensions>
""".trimIndent()

/** The plug-in's descriptor with [entries] (top-level plugin.xml sections) appended. */
fun pluginXmlWith(entries: String = JPA_ENTRIES): PluginXml {
    val plugin = PluginXml.load()
    val document = plugin.root.ownerDocument
    val extra = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(("<root>$entries</root>").byteInputStream()).documentElement
    val children = extra.childNodes
    for (i in 0 until children.length) plugin.root.appendChild(document.importNode(children.item(i), true))
    return plugin
}

fun Path.write(path: String, text: String): Path {
    val file = resolve(path)
    Files.createDirectories(file.parent)
    Files.writeString(file, text.trimIndent() + "\n")
    return file
}

/** Minimal jakarta.persistence annotations as sources, standing for the library in a project. */
fun Path.writeJakartaPersistence(vararg names: String = arrayOf("Entity", "Id")) {
    for (name in names) write("src/main/java/jakarta/persistence/$name.java", "package jakarta.persistence;\npublic @interface $name {}")
}
