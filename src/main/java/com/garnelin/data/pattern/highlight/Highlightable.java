/*
 * Supplies search strings and raw content, then receives the marked-up result.
 */
package com.garnelin.data.pattern.highlight;

import java.util.List;

public interface Highlightable {
    List<String> getStringsToHighlight();

    String getContent();

    void setProcessedContent(String processedContent);
}
