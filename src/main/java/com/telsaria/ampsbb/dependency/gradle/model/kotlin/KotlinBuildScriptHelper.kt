/*
 * Reads and edits Gradle Kotlin build scripts through the Kotlin PSI tree. Lookups scan a script's
 * top-level statements, or an element's children, for a call with a given name and return the body
 * of that call's first lambda argument. Edits build new elements with KtPsiFactory and insert them
 * into the live tree. A new dependencies block is appended to the end of the script, while extra
 * properties go just before the statement that holds the existing dependencies block.
 */
package com.telsaria.ampsbb.dependency.gradle.model.kotlin

import com.telsaria.ampsbb.gradle.GradleHelper
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.psi.KtBlockExpression
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtDeclarationContainer
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtExpression
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.psi.KtScriptInitializer
import org.jetbrains.kotlin.psi.KtStringTemplateExpression

object KotlinBuildScriptHelper {

    fun getDependenciesBlock(ktFile: KtFile): KtBlockExpression? {
        return ktFile.script?.topLevelBlock("dependencies")
    }

    fun getPluginsBlock(ktFile: KtFile): KtBlockExpression? {
        return ktFile.script?.topLevelBlock("plugins")
    }

    fun createDependenciesBlock(ktFile: KtFile): KtBlockExpression? {
        val ktPsiFactory = KtPsiFactory(ktFile.project)
        val ktScript = ktFile.script ?: return null
        // Gives null when the file has no script. The block text is parsed as a fragment, and the
        // copy returned by add is searched for its first KtBlockExpression, which is the body of
        // the dependencies lambda.
        val blockCodeFragment = ktPsiFactory.createBlockCodeFragment(
                emptyDependenciesBlock,
                ktFile
        )
        return ktScript.add(blockCodeFragment)?.let {
            PsiTreeUtil.findChildOfAnyType(it, KtBlockExpression::class.java)
        }
    }

    fun createExtraProperty(ktFile: KtFile, key: String, value: String?) {
        val ktPsiFactory = KtPsiFactory(ktFile.project)
        // The property is inserted right before the top-level statement holding the dependencies block
        val dependenciesBlock = PsiTreeUtil.getParentOfType(getDependenciesBlock(ktFile), KtScriptInitializer::class.java)
        val blockExpression = ktFile.script?.blockExpression
        blockExpression?.addBefore(ktPsiFactory.createNewLine(), dependenciesBlock)
        // A null value writes a literal null; otherwise the value is quoted as given, so key "ver"
        // and value "1.0" produce extra["ver"] = "1.0".
        blockExpression?.addBefore(ktPsiFactory.createExpression("""extra["$key"] = ${value?.let { "\"$it\"" } ?: "null"}"""), dependenciesBlock)
        blockExpression?.addBefore(ktPsiFactory.createNewLine(), dependenciesBlock)
    }

    fun getDependencyManagementBlock(ktFile: KtFile): KtScriptInitializer? {
        val declarations = ktFile.script?.declarations ?: return null
        // Matches only a statement whose whole body is a call named dependencyManagement, and
        // returns that statement rather than its lambda body.
        return declarations.asSequence().mapNotNull { it as? KtScriptInitializer }
                .find { ((it.body as? KtCallExpression)?.callName() == "dependencyManagement") }
    }

    private fun KtDeclarationContainer.topLevelBlock(name: String): KtBlockExpression? {
        return findBlock(declarations.filterIsInstance<KtScriptInitializer>()
                .mapNotNull { it.body }, name)
    }

    fun findChildBlock(block: KtElement, name: String): KtBlockExpression? {
        return findBlock(block.children.filterIsInstance<KtExpression>(), name)
    }

    fun getDependencies(block: KtBlockExpression): List<KtCallExpression>  {
        val gradleHelper = GradleHelper.getInstance(block.project)
        return block.statements.filterIsInstance<KtCallExpression>()
                .filter { gradleHelper.isGradleDependency(it) }
    }

    fun getDependencyCoordinates(expression: KtCallExpression) : String? {
        val argument = expression.valueArguments.firstOrNull() ?: return null
        val stringExpression = argument.getArgumentExpression() as? KtStringTemplateExpression ?: return null
        // Joins the raw entry texts without the quotes, so "g:a:$v" yields g:a:$v with the
        // template left unevaluated.
        return stringExpression.entries.joinToString(separator = "") { it.text }
    }

    fun addDependency(dependenciesBlock: KtBlockExpression, dependencyText: String) : KtCallExpression? {
        return addToBlock(dependenciesBlock, dependencyText)
    }

    fun addToBlock(block: KtBlockExpression, text: String): KtCallExpression? {
        val factory = KtPsiFactory(block.project)

        // Inserting before the closing brace makes the new expression the block's last statement,
        // and the newline placed before it puts it on its own line.
        val lastDependency = block.addBefore(factory.createExpression(text), block.rBrace)
        block.addBefore(factory.createNewLine(), lastDependency)
        return lastDependency as? KtCallExpression
    }

    private fun findBlock(expressions: List<KtExpression>, name: String): KtBlockExpression? {
        // The first call with the name wins; if that call has no lambda argument, the result is
        // null.
        return expressions.filterIsInstance<KtCallExpression>()
                .find { it.callName() == name }?.lambdaArguments?.firstOrNull()?.getLambdaExpression()?.bodyExpression
    }
}

/**
 * trimIndent strips the shared indentation, and the appended newline ends the block's line.
 */
internal val emptyDependenciesBlock = """
    dependencies {

    }
""".trimIndent() + "\n"
