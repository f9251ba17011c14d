/*
 * Finds and creates named top-level closure blocks, such as dependencies, plugins and
 * dependencyManagement, in a Groovy build script. It also inserts statements at the end of a block
 * and turns dependency calls into colon-joined coordinate strings. Lookup goes through
 * getMethodClosableBlock and creation through addMethodClosableBlock, and getOrCreateBlock
 * combines them so no block is added when one with that name is found. toDependency is the parser
 * behind getDependencies and getDependencyCoordinates; it yields null for calls it cannot read and
 * while the project is in dumb mode.
 */
package com.telsaria.ampsbb.dependency.gradle.model.groovy

import org.jetbrains.plugins.groovy.lang.psi.GroovyFile
import org.jetbrains.plugins.groovy.lang.psi.GroovyPsiElementFactory
import org.jetbrains.plugins.groovy.lang.psi.api.statements.GrStatement
import org.jetbrains.plugins.groovy.lang.psi.api.statements.blocks.GrClosableBlock
import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.GrMethodCall
import org.jetbrains.plugins.groovy.lang.psi.api.util.GrStatementOwner
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.util.asSafely
import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.path.GrMethodCallExpression

object GroovyBuildScriptHelper {

    fun getDependenciesBlock(groovyFile: GroovyFile): GrClosableBlock? {
        return groovyFile.getMethodClosableBlock("dependencies")
    }

    fun createDependenciesBlock(groovyFile: GroovyFile): GrClosableBlock {
        return getOrCreateBlock(groovyFile, "dependencies")
    }

    fun getPluginsBlock(groovyFile: GroovyFile): GrClosableBlock? {
        return groovyFile.getMethodClosableBlock("plugins")
    }

    fun createPluginsBlock(groovyFile: GroovyFile): GrClosableBlock {
        return getOrCreateBlock(groovyFile, "plugins")
    }

    fun getOrCreateBlock(
        statementOwner: GrStatementOwner,
        methodName: String,
        beforeElement: GrStatement? = null
    ): GrClosableBlock {
        // Lookup comes first, so repeated calls reuse an existing block instead of adding a second
        // block with the same name.
        return statementOwner.getMethodClosableBlock(methodName)
            ?: statementOwner.addMethodClosableBlock(methodName, beforeElement)
    }

    fun getDependencyManagementBlock(groovyFile: GroovyFile): GrClosableBlock? {
        return groovyFile.getMethodClosableBlock("dependencyManagement")
    }

    fun findChildBlock(block: GrClosableBlock, name: String): GrClosableBlock? {
        return block.getMethodClosableBlock(name)
    }

    fun getDependencies(block: GrClosableBlock): List<GrMethodCall> {
        // Keeps only the block's direct statements that parse as dependencies; nested blocks are
        // not searched.
        return block.statements.asSequence()
            .filterIsInstance<GrMethodCall>()
            .filter { it.toDependency() != null }
            .toList()
    }

    fun getDependencyCoordinates(expression: GrMethodCall): String? = expression.toDependency()

    fun addDependency(dependenciesBlock: GrClosableBlock, dependencyText: String): GrMethodCall? {
        return addToBlock(dependenciesBlock, dependencyText)
    }

    fun addToBlock(block: GrClosableBlock, text: String): GrMethodCall? {
        val factory = GroovyPsiElementFactory.getInstance(block.project)
        // Inserting before the closing brace makes the new statement the last one in the block.
        val createdExpression = block.addBefore(factory.createExpressionFromText(text), block.rBrace)
        // Null when the text produced something other than a method call.
        return createdExpression as? GrMethodCall
    }
}

/**
 * Возвращает блок для вызова метода
 */
fun GrStatementOwner.getMethodClosableBlock(methodName: String) =
        children.asSequence()
                .mapNotNull { expr: PsiElement ->
                    when (expr) {
                        is GrMethodCallExpression ->
                            expr.takeIf { it.firstChild.text == methodName }?.closureArguments?.takeIf { it.size == 1 }?.first()
                        is GrClosableBlock -> expr.takeIf { it.firstChild.text == methodName }
                        else -> null
                    }
                }
                .firstOrNull();

/**
 * Добавляет блок для вызова метода
 */
fun GrStatementOwner.addMethodClosableBlock(methodName:  String, before: GrStatement? = null): GrClosableBlock {
    // The cast throws ClassCastException if the added statement is not a closable block.
    return addStatementBefore(
            GroovyPsiElementFactory.getInstance(project).createClosureFromText("$methodName {\n}", this),
            before
    ) as GrClosableBlock;
}

/**
 * Возвращает имя зависимости вида <группа зависимости>:<имя зависимости>:<версия> для строки вида g'label1' или platform('label1')
 */
fun GrMethodCall.toDependency(): String? =
        if (DumbService.getInstance(project).isDumb) null
        else runReadAction {
            // Calls without a method reference or method name are not dependencies.
            val methodCallExpression = callReference ?: return@runReadAction null
            val tmpMethodName: String = methodCallExpression.methodName ?: return@runReadAction null

            var methodName = tmpMethodName
            var namedArguments = namedArguments
            var expressionArguments = expressionArguments

            // This is the name of the call passed as first argument, for example platform in
            // implementation platform('g:a:1').
            val method = argumentList.children.firstOrNull().asSafely<GrMethodCall>()
                    ?.callReference?.methodName;
            val isPlatformCall = namedArguments.isEmpty() && method == "platform";
            val isModuleCall = namedArguments.isEmpty() && method == "project";

            // For platform(...) or project(...) wrappers with no outer named arguments, the
            // arguments are read from the inner call instead.
            if( isPlatformCall || isModuleCall){
                methodName = "$methodName $method"

                namedArguments = (argumentList.children.firstOrNull().asSafely<GrMethodCall>())?.namedArguments ?: return@runReadAction null;
                expressionArguments = (argumentList.children.firstOrNull().asSafely<GrMethodCall>())?.expressionArguments ?: return@runReadAction null ;
            }


            when {
                // In map notation, name and group are required and unquoted, and a name or group
                // label without expression text rejects the whole call.
                namedArguments.isNotEmpty() -> {
                    var version: String? = null
                    var group: String? = ""
                    var platformName: String? = ""

                    // Labels other than name, group and version are ignored, so project(path:
                    // ':x') has no group and gives null.
                    for (argument in namedArguments) {
                        val expresionText = argument.expression?.text
                        when (argument.labelName) {
                            "name" -> platformName = if (expresionText == null) return@runReadAction null
                                else StringUtil.unquoteString(expresionText) ?: return@runReadAction null
                            "group" -> group = if (expresionText == null) return@runReadAction null
                                else StringUtil.unquoteString(expresionText) ?: return@runReadAction null
                            "version" -> version = expresionText?.let { StringUtil.unquoteString(it) }
                        }
                    }
                    // A blank group or name gives null, including the empty starting value left
                    // when the label is absent.
                    if (!group.isNullOrBlank() && !platformName.isNullOrBlank()) {
                        "$group:$platformName:$version"
                    } else {
                        null
                    }
                }
                // In string notation, only the first positional argument is read.
                expressionArguments.isNotEmpty() -> {
                    val arg = StringUtil.unquoteString(expressionArguments[0].text)
                    val parts = arg.split(':');
                    // For 'g:a:1.0' the result is g:a:1.0 and for 'g:a' it is g:a. One part, or
                    // four or more parts such as one with a classifier, give null.
                    // project(':core') splits into an empty group and core, giving :core.
                    when(parts.size){
                        2 -> "${parts[0]}:${parts[1]}"
                        3 -> "${parts[0]}:${parts[1]}:${parts.getOrNull(2)}"
                        else -> null
                    }
                }
                else -> null
            }
        }
