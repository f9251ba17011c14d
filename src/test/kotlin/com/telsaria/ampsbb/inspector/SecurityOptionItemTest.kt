package com.telsaria.ampsbb.inspector

import com.intellij.openapi.util.Disposer
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.search.GlobalSearchScope
import com.telsaria.ampjpb.write
import com.telsaria.ampsbb.inspector.impl.bean.security.HttpSecurityInspectorModel
import com.telsaria.ampsbb.inspector.impl.bean.security.item.OptionMethodsSecurityMethodItem
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities
import kotlin.test.assertTrue

class SecurityOptionItemTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `a new value added on an option row writes the row's default option`(@TempDir folder: Path) {
        folder.write("pom.xml", "<project><modelVersion>4.0.0</modelVersion><groupId>com.example</groupId><artifactId>demo</artifactId><version>1</version></project>")
        // sources standing for the Spring Security jars
        folder.write("src/main/java/org/springframework/security/config/Customizer.java",
            "package org.springframework.security.config;\npublic interface Customizer<T> { void customize(T t); }")
        folder.write("src/main/java/org/springframework/security/config/annotation/web/builders/HttpSecurity.java", """
            package org.springframework.security.config.annotation.web.builders;
            public class HttpSecurity {
                public SessionManagementConfigurer sessionManagement(org.springframework.security.config.Customizer<SessionManagementConfigurer> c) { return null; }
                public class SessionManagementConfigurer {
                    public SessionFixationConfigurer sessionFixation() { return null; }
                }
                public class SessionFixationConfigurer {
                    public HttpSecurity none() { return null; }
                    public HttpSecurity changeSessionId() { return null; }
                }
            }
        """)
        folder.write("src/main/java/org/springframework/security/config/annotation/web/configuration/WebSecurityConfigurerAdapter.java",
            "package org.springframework.security.config.annotation.web.configuration;\npublic abstract class WebSecurityConfigurerAdapter {}")
        val source = folder.write("src/main/java/com/example/demo/SecurityConfig.java", """
            package com.example.demo;
            import org.springframework.security.config.annotation.web.builders.HttpSecurity;
            public class SecurityConfig extends org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter {
                protected void configure(HttpSecurity http) {
                    http.sessionManagement(s -> s.sessionFixation().none());
                }
            }
        """)
        val project = host.openProject(folder)
        SwingUtilities.invokeAndWait {
            val config = JavaPsiFacade.getInstance(project).findClass("com.example.demo.SecurityConfig", GlobalSearchScope.allScope(project))!!
            OptionMethodsSecurityMethodItem(HttpSecurityInspectorModel(config), "Session fixation", "sessionManagement.sessionFixation",
                arrayOf("" to null, "None" to "none", "Change session id" to "changeSessionId"), defaultSelected = "Change session id").addNewValue()
        }
        for (i in 1..20) { if ("changeSessionId" in Files.readString(source)) break; Thread.sleep(500) }
        assertTrue("sessionFixation().changeSessionId()" in Files.readString(source), Files.readString(source))
    }
}
