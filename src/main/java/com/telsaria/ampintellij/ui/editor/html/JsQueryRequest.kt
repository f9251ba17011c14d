package com.telsaria.ampintellij.ui.editor.html

import org.cef.callback.CefQueryCallback

/** A query the page's script sent: its payload and the callback that answers the page. */
class JsQueryRequest(val payload: String, val callback: CefQueryCallback)
