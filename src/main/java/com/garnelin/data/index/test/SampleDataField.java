/*
 * Base for one column of a generated line; each call to generateNextFieldString yields that
 * column's next text.
 */
package com.garnelin.data.index.test;

public abstract class SampleDataField {
    public abstract String generateNextFieldString();
}
