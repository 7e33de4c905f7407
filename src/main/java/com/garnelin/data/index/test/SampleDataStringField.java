/*
 * Column whose text never changes: every call returns the string given to the constructor.
 */
package com.garnelin.data.index.test;

public class SampleDataStringField  extends SampleDataField{
    private String string;

    public SampleDataStringField(String string){
        this.string = string;
    }
    @Override
    public String generateNextFieldString() {
        return string;
    }
}
