/*
 * Checked exception carrying a key string alongside its message; the constructor sets both, and
 * setExceptionKey can replace the key later.
 */
package com.garnelin.data.index;

public class SearchIndexTaskException extends Exception {
    
    private static final long serialVersionUID = 1L;
    private String exceptionKey;
    
    public SearchIndexTaskException(String key, String message) {
        super(message);
        exceptionKey = key;
    }

    public String getExceptionKey() {
        return exceptionKey;
    }

    public void setExceptionKey(String exceptionKey) {
        this.exceptionKey = exceptionKey;
    }
 

}
