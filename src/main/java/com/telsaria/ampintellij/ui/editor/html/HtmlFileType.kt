package com.telsaria.ampintellij.ui.editor.html

/** Marks a virtual file that an HTML editor shows: the editor takes its page from the file's model. */
interface HtmlFileType
