/*
 * Wraps occurrences of given strings inside an object's content in HTML span elements, after
 * HTML-escaping that content. The list overload only delegates, one object at a time, to the
 * single-object overload. That overload reads the strings and the content from the object. It
 * escapes both the same way so that matches still line up, and writes the result back through
 * setProcessedContent.
 */
package com.garnelin.data.pattern.highlight;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class Highlighter {
    Logger log = Logger.getLogger(getClass().getName());

    private String highlightClass = "high";

    public Highlighter() {

    }

    public Highlighter(String highlightClass) {
        this.highlightClass = highlightClass;
    }

    public void highlight(List<Highlightable> highlightables, boolean firstMatchOnly, String highlightClass) {
        log.debug("Highlighting " + highlightables);
        for (Highlightable highlightable : highlightables) {
            highlight(highlightable, firstMatchOnly, highlightClass);
        }
    }

    public void highlight(Highlightable object, boolean firstMatchOnly, String highlightClass) {
        log.debug("Highlighting " + object);
        List<String> strsToHightlight = object.getStringsToHighlight();
        String content = object.getContent();
        // A null string list, or content that is null or only whitespace, leaves the object alone
        // and setProcessedContent is not called.
        if ((strsToHightlight != null) && (content != null)
                && (content.trim().length() > 0)) {
            // Each search string is escaped the same way below, so a string such as a<b becomes
            // a&lt;b on both sides and still matches.
            content = escapeHtml(content);
            for (String strToHighlight : strsToHightlight) {
                if (strToHighlight != null && strToHighlight.trim().length() > 0) {
                    String escapedStr = escapeHtml(strToHighlight);
                    // Pattern.quote makes characters such as '.' or '(' match literally, and
                    // quoteReplacement keeps '$' and '\' in the span text from being read as group
                    // references.
                    String target = Pattern.quote(escapedStr);
                    String replacement = Matcher.quoteReplacement(highlightString(escapedStr, highlightClass));
                    if (firstMatchOnly) {
                        content = content.replaceFirst(target, replacement);
                    } else {
                        content = content.replaceAll(target, replacement);
                    }
                }
            }
            object.setProcessedContent(content);
        }
    }

    /**
     * Only the class is escaped here, because callers pass str already escaped; for example str
     * a&amp;b with class high gives <span class="high">a&amp;b</span>.
     */
    protected String highlightString(String str, String highlightClass) {
        String replacement = "<span class=\"" + escapeHtml(highlightClass) + "\">" + str + "</span>";
        return replacement;
    }

    /**
     * Replaces the five characters & < > " ' with entities and keeps every other character; null
     * comes back as null.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
