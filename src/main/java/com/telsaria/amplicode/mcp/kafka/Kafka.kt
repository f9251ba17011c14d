/*
 * Exposes two MCP tools that list the Kafka producers and consumers found by the Kafka search
 * services, optionally narrowed to one module. Both tools follow the same path: build a search
 * scope from the optional module name inside a smart read action, map each found element to a
 * project file path and a text offset, and wrap the list in a response object. Producers without a
 * topic name are skipped, while consumers are kept even when their method cannot be resolved.
 */
package com.telsaria.amplicode.mcp.kafka

import com.telsaria.amplicode.mcp.getProjectPath
import com.telsaria.amplicode.mcp.getSearchScope
import com.telsaria.ampsbb.kafka.consumer.KafkaConsumersSearch
import com.telsaria.ampsbb.kafka.producer.KafkaProducersSearch
import com.telsaria.mcp.server.McpToolCategory
import com.telsaria.mcp.server.McpToolset
import com.telsaria.mcp.server.annotations.McpDescription
import com.telsaria.mcp.server.annotations.McpTool
import com.telsaria.mcp.server.util.getProject
import com.intellij.openapi.application.smartReadAction
import com.intellij.psi.util.startOffset
import kotlinx.coroutines.currentCoroutineContext

class Kafka : McpToolset {

    override val category = McpToolCategory.KAFKA

    @McpTool("list_kafka_producers")
    @McpDescription("""
        |Lists all Kafka producers in the project (KafkaTemplate.send() calls).
        |
        |When to use:
        |- Need to find where messages are published to Kafka
        |- Need to understand message flow in the application
    """)
    suspend fun getKafkaProducers(

        @McpDescription("""
    |Module name.
    |If omitted, the operation applies to the entire project.
    |The names this argument accepts are the ones returned by get_project_summary.
""")
        moduleName: String? = null

    ): KafkaProducersResponse {
        val project = currentCoroutineContext().getProject()
        // Scope building and the search both run inside the smart read action, which waits for
        // indexing and holds a read lock, so the PSI access below is allowed.
        val producers = smartReadAction(project) {
            val searchScope = getSearchScope(project, moduleName)
            KafkaProducersSearch.getInstance(project).findProducers(searchScope).mapNotNull {
                // A producer whose topic cannot be determined is left out of the response
                // entirely.
                val topicName = it.topicName ?: return@mapNotNull null
                // The when has only the SendExpression branch; if that expression has no source
                // element, the file and offset are both null and the producer is still reported.
                val (file, offset) = when (it) {
                    is com.telsaria.ampsbb.kafka.producer.KafkaProducer.SendExpression -> {
                        val sourcePsi = it.sendExpression.sourcePsi
                        sourcePsi?.containingFile to (sourcePsi?.startOffset)
                    }
                }
                KafkaProducer(topicName, file?.getProjectPath(), offset)
            }.toList()
        }
        return KafkaProducersResponse(producers)
    }

    @McpTool("list_kafka_consumers")
    @McpDescription("""
        |Lists all Kafka consumers in the project (@KafkaListener methods).
        |
        |When to use:
        |- Need to find where messages are consumed from Kafka
        |- Need to understand which topics are being listened to
    """)
    suspend fun getKafkaConsumers(

        @McpDescription("""
    |Module name.
    |If omitted, the operation applies to the entire project.
    |The names this argument accepts are the ones returned by get_project_summary.
""")
        moduleName: String? = null

    ): KafkaConsumersResponse {
        val project = currentCoroutineContext().getProject()
        val consumers = smartReadAction(project) {
            val searchScope = getSearchScope(project, moduleName)
            // No consumer is filtered out here; its topics are passed through as the search found
            // them, and toList collects everything before the read action ends.
            KafkaConsumersSearch.getInstance(project).findConsumers(project, searchScope).map {
                // The pointer may resolve to no method; then the path and offset reported for this
                // consumer are null.
                val psiMethod = it.methodPointer.element
                val topics = it.topics
                val file = psiMethod?.containingFile
                val sourceProjectPath = if (psiMethod != null && file != null)
                    file.getProjectPath()
                else null

                KafkaConsumer(topics, sourceProjectPath, psiMethod?.startOffset)
            }.toList()
        }
        return KafkaConsumersResponse(consumers)
    }

}
