/*
 * Checks how autowiring beans into a Spring service rewrites its only constructor. It writes a
 * Service annotation source, three repository interfaces and an OrderService that already takes
 * OrderRepository. The handler is then called for CustomerRepository and then InvoiceRepository,
 * one at a time on the event thread. Finally the file on disk is compared with the exact expected
 * text.
 */
package com.telsaria.ampsbb.bean

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.util.Disposer
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.search.GlobalSearchScope
import com.telsaria.ampjpb.write
import com.telsaria.ampsbb.palette.bean.BeanAutoWireHandler
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities
import kotlin.test.assertEquals

class ConstructorInjectionTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `beans injected into a constructor of one parameter go on their own lines after a comma`(@TempDir folder: Path) {
        // The Service annotation is declared in the project so the qualified annotation on
        // OrderService resolves.
        folder.write("src/main/java/org/springframework/stereotype/Service.java", "package org.springframework.stereotype;\npublic @interface Service {}")
        for (name in listOf("Order", "Customer", "Invoice")) folder.write("src/main/java/shop/${name}Repository.java", "package shop;\npublic interface ${name}Repository {}")
        // write returns the file's path, which is read back at the end for the comparison.
        val service = folder.write("src/main/java/shop/OrderService.java", """
            package shop;

            @org.springframework.stereotype.Service
            public class OrderService {
                private final OrderRepository orderRepository;

                public OrderService(OrderRepository orderRepository) {
                    this.orderRepository = orderRepository;
                }
            }
        """)
        val project = host.openProject(folder)
        // PSI lookups need a read action. The !! fails at once if a class is not in project scope.
        fun find(name: String) = ReadAction.compute<com.intellij.psi.PsiClass, Throwable> {
            JavaPsiFacade.getInstance(project).findClass(name, GlobalSearchScope.projectScope(project))!!
        }
        // Each autowire runs in its own invokeAndWait, so the second bean is added only after the
        // first edit is complete.
        for (bean in listOf("shop.CustomerRepository", "shop.InvoiceRepository")) SwingUtilities.invokeAndWait {
            BeanAutoWireHandler.getInstance(project).autowireField(find(bean), null, null, find("shop.OrderService"), emptyList(), onSuccess = {})
        }

        // Expected result: each new field follows the existing one after a blank line, and each
        // added parameter goes on its own line, aligned under the first. The assignments are
        // appended in call order. trimIndent drops the final newline, so one is added back because
        // the written file ends with one.
        assertEquals("""
            package shop;

            @org.springframework.stereotype.Service
            public class OrderService {
                private final OrderRepository orderRepository;

                private final CustomerRepository customerRepository;

                private final InvoiceRepository invoiceRepository;

                public OrderService(OrderRepository orderRepository,
                                    CustomerRepository customerRepository,
                                    InvoiceRepository invoiceRepository) {
                    this.orderRepository = orderRepository;
                    this.customerRepository = customerRepository;
                    this.invoiceRepository = invoiceRepository;
                }
            }
        """.trimIndent() + "\n", Files.readString(service))
    }
}
