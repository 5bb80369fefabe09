/*
 * Pushes the activity's note content into the web view by calling the page's setContent function
 * with the content as a single-quoted JavaScript string literal.
 */
package com.velvovik.cloud.activitys;

class NoteContentScriptRunner implements Runnable {
    final GKNoteEditorActivity activity;

    NoteContentScriptRunner(GKNoteEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.webView
                .loadUrl("javascript:setContent('" +
                        escapeJsString(activity.content) + "');");
    }

    /**
     * Escapes the characters that would end or break a single-quoted literal inside a javascript:
     * URL, and turns null into an empty string. For example, it's becomes it\'s, and a percent
     * sign becomes \x25 so that no literal percent reaches the URL.
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '%': sb.append("\\x25"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
