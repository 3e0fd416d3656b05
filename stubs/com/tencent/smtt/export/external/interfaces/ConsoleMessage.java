// Stand-in for the X5 web view (com.tencent.smtt): a page's console line, as Android's web view
// reports it.
package com.tencent.smtt.export.external.interfaces;

public class ConsoleMessage extends android.webkit.ConsoleMessage {
    public ConsoleMessage(android.webkit.ConsoleMessage m) {
        super(m.message(), m.sourceId(), m.lineNumber(), m.messageLevel());
    }
}
