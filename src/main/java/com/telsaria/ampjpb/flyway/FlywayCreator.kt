/*
 * Writes new Flyway migration and callback sources into a PSI directory. The Java/Kotlin
 * generators build the class text with the shared appendPackage and appendImports helpers,
 * switching syntax on the language. Every file goes through createFile, which creates it and saves
 * the text inside one write command, so both steps form a single undoable command. Errors become
 * an ExceptionEvent and a null result instead of an exception.
 */
package com.telsaria.ampjpb.flyway

import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.telsaria.ampjpb.backend.events.ExceptionEvent
import com.telsaria.ampjpb.model.SourceLanguage

/**
 * Creates Flyway migration files: SQL migrations and SQL callbacks, Java/Kotlin migrations and
 * callbacks. A failure (e.g. the file exists) is posted as an [ExceptionEvent] and gives null.
 */
@Service(Service.Level.PROJECT)
class FlywayCreator(val project: Project) {

    /** Creates `fileNameWithoutExt.sql` in the directory with the given SQL. */
    fun createMigrationFile(directory: PsiDirectory, fileNameWithoutExt: String, source: String = ""): PsiFile? =
        createFile(directory, "$fileNameWithoutExt.sql", source)

    /**
     * Produces a class extending BaseJavaMigration with an empty migrate body; the class name is
     * also the file name, with the language's extension.
     */
    fun createJavaMigrationFile(model: JavaMigrationModel, directory: PsiDirectory, language: SourceLanguage): PsiFile? {
        val kotlin = language == SourceLanguage.KOTLIN
        val text = buildString {
            appendPackage(model.packageName, kotlin)
            appendImports(kotlin, "org.flywaydb.core.api.migration.BaseJavaMigration", "org.flywaydb.core.api.migration.Context")
            if (kotlin) {
                append("class ${model.className} : BaseJavaMigration() {\n")
                append("    override fun migrate(context: Context) {\n    }\n}\n")
            } else {
                append("public class ${model.className} extends BaseJavaMigration {\n")
                append("    @Override\n    public void migrate(Context context) throws Exception {\n    }\n}\n")
            }
        }
        return createFile(directory, "${model.className}.${language.ext}", text)
    }

    fun createJavaCallbackFile(model: JavaCallbackModel, directory: PsiDirectory, language: SourceLanguage): PsiFile? {
        val kotlin = language == SourceLanguage.KOTLIN
        // E.g. events BEFORE_MIGRATE and AFTER_MIGRATE give "Event.BEFORE_MIGRATE,
        // Event.AFTER_MIGRATE"; with no events, supports returns false for every event.
        val events = model.events.joinToString(", ") { "Event.${it.name}" }
        val supports = if (model.events.isEmpty()) "false" else
            if (kotlin) "event in setOf($events)" else "java.util.EnumSet.of($events).contains(event)"
        val text = buildString {
            appendPackage(model.packageName, kotlin)
            appendImports(kotlin, "org.flywaydb.core.api.callback.Callback", "org.flywaydb.core.api.callback.Context",
                "org.flywaydb.core.api.callback.Event")
            if (kotlin) {
                append("class ${model.className} : Callback {\n")
                append("    override fun supports(event: Event, context: Context): Boolean = $supports\n\n")
                // canHandleInTransaction and callbackName are written into the source literally,
                // in both languages.
                append("    override fun canHandleInTransaction(event: Event, context: Context): Boolean = ${model.canHandleInTransaction}\n\n")
                append("    override fun handle(event: Event, context: Context) {\n    }\n\n")
                append("    override fun getCallbackName(): String = \"${model.callbackName}\"\n}\n")
            } else {
                append("public class ${model.className} implements Callback {\n")
                append("    @Override\n    public boolean supports(Event event, Context context) {\n        return $supports;\n    }\n\n")
                append("    @Override\n    public boolean canHandleInTransaction(Event event, Context context) {\n        return ${model.canHandleInTransaction};\n    }\n\n")
                append("    @Override\n    public void handle(Event event, Context context) {\n    }\n\n")
                append("    @Override\n    public String getCallbackName() {\n        return \"${model.callbackName}\";\n    }\n}\n")
            }
        }
        return createFile(directory, "${model.className}.${language.ext}", text)
    }

    private fun StringBuilder.appendPackage(packageName: String, kotlin: Boolean) {
        // An empty package name writes no package clause, leaving the default package; Java adds
        // the semicolon Kotlin omits.
        if (packageName.isNotEmpty()) append("package $packageName${if (kotlin) "" else ";"}\n\n")
    }

    private fun StringBuilder.appendImports(kotlin: Boolean, vararg fqns: String) {
        fqns.forEach { append("import $it${if (kotlin) "" else ";"}\n") }
        // A blank line separates the imports from the class.
        append("\n")
    }

    private fun createFile(directory: PsiDirectory, fileName: String, text: String): PsiFile? = try {
        WriteCommandAction.writeCommandAction(project).withName("Create Flyway File $fileName")
            .compute<PsiFile, Exception> {
                // PsiDirectory.createFile throws when the name is already taken in the directory,
                // and the catch below turns that into an event.
                directory.createFile(fileName).also { file ->
                    file.virtualFile?.let { VfsUtil.saveText(it, text) }
                }
            }
    } catch (e: Exception) {
        ExceptionEvent("Exception while trying to create Flyway file: '$fileName'", e).post(project)
        null
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): FlywayCreator = project.service()
    }
}
