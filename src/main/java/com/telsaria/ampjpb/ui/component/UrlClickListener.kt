package com.telsaria.ampjpb.ui.component

import com.intellij.ide.BrowserUtil
import javax.swing.event.HyperlinkEvent
import javax.swing.event.HyperlinkListener

class UrlClickListener : HyperlinkListener {

    override fun hyperlinkUpdate(e: HyperlinkEvent) {
        val type = e.eventType
        val url = e.description

        // Hover enter and exit events are ignored; only a click opens anything.
        if (type != HyperlinkEvent.EventType.ACTIVATED) {
            return
        }

        // Only http and https links go to the browser; any other scheme or a relative link does
        // nothing.
        if (url.startsWith("https://") || url.startsWith("http://")) {
            BrowserUtil.browse(url)
        }
    }
}
