/*
 * Checks that SecurityClassReader.innerMethodCalls lists, in source order, the calls made inside
 * the customizer passed to a security configuration call. Both tests write a SecurityConfig whose
 * filterChain passes a customizer to authorizeHttpRequests: the first as a block lambda, the
 * second as a method reference to a sibling method. Each test locates that call as a UAST
 * UCallExpression and the class as a UClass, then builds the reader from the names of the calls to
 * follow, the class, its methods and the class again.
 */
package com.telsaria.ampsbb.model.spring.security

import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.util.PsiTreeUtil
import example.ExampleHost
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.toUElement
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.assertEquals

class SecurityClassReaderTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `calls of a customizer lambda are read in the order its statements are written`(@TempDir folder: Path) {
        val source = folder.resolve("src/main/java/com/example/SecurityConfig.java")
        Files.createDirectories(source.parent)
        Files.writeString(source, """
            package com.example;
            public class SecurityConfig {
                Object filterChain(Object http) {
                    http.authorizeHttpRequests(auth -> {
                        auth.requestMatchers("/admin/**").hasRole("ADMIN");
                        auth.anyRequest().authenticated();
                    });
                    return http;
                }
            }
        """.trimIndent())
        val project = host.openProject(folder)
        val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(source.toString())!!)!!
        // Picks the first call named authorizeHttpRequests and converts it to UAST, the element
        // type the reader accepts.
        val call = PsiTreeUtil.findChildrenOfType(file, PsiMethodCallExpression::class.java)
            .first { it.methodExpression.referenceName == "authorizeHttpRequests" }.toUElement(UCallExpression::class.java)!!
        val uClass = PsiTreeUtil.findChildOfType(file, com.intellij.psi.PsiClass::class.java).toUElement(UClass::class.java) as UClass
        // The construction is the same in both tests; only the form of the customizer passed to
        // authorizeHttpRequests differs.
        val reader = SecurityClassReader(arrayOf("authorizeHttpRequests"), uClass, uClass.methods.toList(), uClass)
        // requestMatchers comes before hasRole even though hasRole is the outer call of that
        // chain. So each chain is expected receiver first, and the first statement's calls come
        // before the second's.
        assertEquals(listOf("requestMatchers", "hasRole", "anyRequest", "authenticated"), reader.innerMethodCalls(call).map { it.methodName })
    }

    @Test
    fun `calls in the method of a method reference are read in the order they are written`(@TempDir folder: Path) {
        val source = folder.resolve("src/main/java/com/example/SecurityConfig.java")
        Files.createDirectories(source.parent)
        Files.writeString(source, """
            package com.example;
            public class SecurityConfig {
                Object filterChain(Object http) {
                    http.authorizeHttpRequests(this::rules);
                    return http;
                }
                void rules(Object auth) {
                    auth.requestMatchers("/admin/**").hasRole("ADMIN");
                    auth.anyRequest().authenticated();
                }
            }
        """.trimIndent())
        val project = host.openProject(folder)
        val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(source.toString())!!)!!
        val call = PsiTreeUtil.findChildrenOfType(file, PsiMethodCallExpression::class.java)
            .first { it.methodExpression.referenceName == "authorizeHttpRequests" }.toUElement(UCallExpression::class.java)!!
        val uClass = PsiTreeUtil.findChildOfType(file, com.intellij.psi.PsiClass::class.java).toUElement(UClass::class.java) as UClass
        // Here authorizeHttpRequests receives this::rules, so the four calls appear only in the
        // body of rules, which the reader has to reach through the reference.
        val reader = SecurityClassReader(arrayOf("authorizeHttpRequests"), uClass, uClass.methods.toList(), uClass)
        assertEquals(listOf("requestMatchers", "hasRole", "anyRequest", "authenticated"), reader.innerMethodCalls(call).map { it.methodName })
    }
}
