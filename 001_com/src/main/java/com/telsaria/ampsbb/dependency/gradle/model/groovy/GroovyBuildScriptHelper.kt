package com.telsaria.ampsbb.dependency.gradle.model.groovy

import org.jetbrains.plugins.groovy.lang.psi.GroovyFile
import org.jetbrains.plugins.groovy.lang.psi.GroovyPsiElementFactory
import org.jetbrains.plugins.groovy.lang.psi.api.statements.GrStatement
import org.jetbrains.plugins.groovy.lang.psi.api.statements.blocks.GrClosableBlock
import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.GrMethodCall
import org.jetbrains.plugins.groovy.lang.psi.api.util.GrStatementOwner

object GroovyBuildScriptHelper {

    fun getDependenciesBlock(groovyFile: GroovyFile): GrClosableBlock? {
        return getMethodClosableBlock(groovyFile, "dependencies")
    }

    fun createDependenciesBlock(groovyFile: GroovyFile): GrClosableBlock {
        return getOrCreateBlock(groovyFile, "dependencies")
    }

    fun getPluginsBlock(groovyFile: GroovyFile): GrClosableBlock? {
        return getMethodClosableBlock(groovyFile, "plugins")
    }

    fun createPluginsBlock(groovyFile: GroovyFile): GrClosableBlock {
        return getOrCreateBlock(groovyFile, "plugins")
    }

    /**
     * Reuses an existing block with this name before adding one, so repeated calls never create
     * duplicates.
     */
    fun getOrCreateBlock(
        statementOwner: GrStatementOwner,
        methodName: String,
        beforeElement: GrStatement? = null
    ): GrClosableBlock {
        return getMethodClosableBlock(statementOwner, methodName)
            ?: addMethodClosableBlock(statementOwner, methodName, beforeElement)
    }

    fun getDependencyManagementBlock(groovyFile: GroovyFile): GrClosableBlock? {
        return getMethodClosableBlock(groovyFile, "dependencyManagement")
    }

    fun findChildBlock(block: GrClosableBlock, name: String): GrClosableBlock? {
        return getMethodClosableBlock(block, name)
    }

    /**
     * Keeps only statements that resolve to coordinates; other calls in the block are skipped.
     */
    fun getDependencies(block: GrClosableBlock): List<GrMethodCall> {
        return block.statements.asSequence()
            .filterIsInstance<GrMethodCall>()
            .filter { toDependency(it) != null }
            .toList()
    }

    fun getDependencyCoordinates(expression: GrMethodCall): String? = toDependency(expression)

    fun addDependency(dependenciesBlock: GrClosableBlock, dependencyText: String): GrMethodCall? {
        return addToBlock(dependenciesBlock, dependencyText)
    }

    fun addToBlock(block: GrClosableBlock, text: String): GrMethodCall? {
        val factory = GroovyPsiElementFactory.getInstance(block.project)
        // Inserted before the closing brace so the new entry lands last inside the block.
        val createdExpression = block.addBefore(factory.createExpressionFromText(text), block.rBrace)
        // Null when the parsed text is not a method call, although the element has still been
        // added to the block.
        return createdExpression as? GrMethodCall
    }
}
