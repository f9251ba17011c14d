package com.telsaria.ampjpb.model

import com.intellij.codeInspection.ProblemDescriptorBase
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.util.Disposer
import example.ExampleHost
import org.jetbrains.kotlin.KtNodeTypes
import org.jetbrains.kotlin.asJava.classes.KtLightClass
import org.jetbrains.kotlin.lexer.KtTokens
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.KtElementImpl
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.lang.reflect.Proxy
import java.nio.file.Path
import kotlin.test.assertTrue

class KtAddNoArgConstructorFixTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `the added constructor passes the primary constructor's parameters that have no default`(@TempDir folder: Path) {
        val project = host.openProject(folder)
        val factory = KtPsiFactory(project)
        // class Item(var name: String, var price: Long?, var id: Long? = null) {}, built from its parts
        fun parameter(name: String, type: String, default: String?) = KtElementImpl.node(KtNodeTypes.VALUE_PARAMETER, "var", " ",
            KtElementImpl.leaf(KtTokens.IDENTIFIER, name), ":", " ", factory.createType(type), default?.let { "=" }, default?.let { factory.createExpression(it) })
        val ktClass = KtElementImpl.inHolder(project, KtNodeTypes.CLASS, "class", " ", KtElementImpl.leaf(KtTokens.IDENTIFIER, "Item"),
            KtElementImpl.node(KtNodeTypes.PRIMARY_CONSTRUCTOR, KtElementImpl.node(KtNodeTypes.VALUE_PARAMETER_LIST, "(", parameter("name", "String", null), ", ",
                parameter("price", "Long?", null), ", ", parameter("id", "Long?", "null"), ")")), " ", factory.createEmptyBody()) as KtClass
        // the Java view of the class, as the Kotlin plug-in gives it
        val light = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(KtLightClass::class.java)) { _, method, _ ->
            when (method.name) { "getKotlinOrigin" -> ktClass; "getProject" -> project; else -> null }
        } as KtLightClass
        val descriptor = ProblemDescriptorBase(light, light, "", null, ProblemHighlightType.GENERIC_ERROR, false, null, true)
        WriteCommandAction.runWriteCommandAction(project) { KtAddNoArgConstructorFix().doApplyFix(project, descriptor) }
        assertTrue("constructor() : this(name = \"\", price = null)" in ktClass.text, ktClass.text)
    }
}
