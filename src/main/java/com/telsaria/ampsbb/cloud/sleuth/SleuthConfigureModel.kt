/*
 * Immutable tracing settings. Its defaults are Brave, no tracing type, a 0.1 sampling probability
 * and a logging pattern that includes the trace and span ids.
 */
package com.telsaria.ampsbb.cloud.sleuth

data class SleuthConfigureModel(

        val applicationName: String = "",
        val enabled: Boolean = true,
        val bridgeType: BridgeType = BridgeType.BRAVE,
        val loggingPattern: String =  "%5p [\${spring.application.name:},%X{traceId:-},%X{spanId:-}]",
        val tracingType : TracingType = TracingType.NONE,
        val tracingUrl: String = "",
        val wavefrontApiKey: String = "",
        val probability: Double  = 0.1,

)
