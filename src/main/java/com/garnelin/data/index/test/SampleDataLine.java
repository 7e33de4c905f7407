/*
 * Assembles one log line from an ordered list of fields: a timestamp, the level word, then each
 * field's next text, each followed by a space. Numeric fields, trigonometric ones included, are
 * also copied into ParsedDataField entries typed DECIMAL, so a consumer gets their values without
 * parsing the text.
 */
package com.garnelin.data.index.test;

import com.garnelin.data.parser.FieldType;
import com.garnelin.data.parser.ParsedDataField;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SampleDataLine {
    public DateFormat dateFormat = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH:mm:ss'.'SSS");
    private List<SampleDataField>  sampleDataFields;
    /**
     * Percent chance, out of 100, that getSampleData returns a line rather than null.
     */
    private long probabilityOfGeneration = 100;
    private String logLevel;

    public SampleDataLine(List<SampleDataField> sampleDataFields, long probability, String logLevel){
        this.sampleDataFields = sampleDataFields;
        this.probabilityOfGeneration = probability;
        this.logLevel = logLevel;
    }

    public SampleDataData getSampleData(){
        // With probability 30, a roll of 45.2 is not below 30, so null is returned; with 100,
        // every roll passes.
        double probabilityValue =100 * Math.random();
        if (probabilityValue < probabilityOfGeneration){

            SampleDataData data = new SampleDataData();
            StringBuffer sb = new StringBuffer();
            // Formatted with this instance's pattern in the JVM default time zone, with no zone
            // suffix.
            long startNumber = System.currentTimeMillis();
            String dateString = dateFormat.format(new Date((startNumber)));
            data.setStartNumber(startNumber);
            data.setTimeAsString(dateString);

            sb.append(dateString + " ");
            sb.append(logLevel + " ");

            for (Iterator iterator = sampleDataFields.iterator();
                 iterator.hasNext();){
                SampleDataField sampleDataField = (SampleDataField) iterator.next();
                sb.append(sampleDataField.generateNextFieldString() + " ");
                // Only numeric fields are recorded, and each is read after
                // generateNextFieldString, so the stored value matches the text just written.
                if (sampleDataField instanceof SampleDataNumericField){
                    ParsedDataField parsedDataField = getParsedField((SampleDataNumericField) sampleDataField);
                    data.getFields().add(parsedDataField);
                }
            }

            data.setRawLogData(sb.toString());

            return data;
        }

        return null;
    }

    /**
     * getFieldValue dispatches to the field's own class, so a trig field contributes its
     * whole-number value and a plain numeric field its two-decimal string.
     */
    private ParsedDataField getParsedField(SampleDataNumericField sampleDataField) {
        ParsedDataField field = new ParsedDataField();
        field.setFieldName(sampleDataField.getFieldName());
        field.setFieldValue(sampleDataField.getFieldValue());
        field.setFieldType(FieldType.DECIMAL);
        return field;
    }


    /**
     * Prints 100 successive sine values with amplitude 150.
     */
    public static void main(String[] args){

        SampleDataTrigFunctionField field = new SampleDataTrigFunctionField("sin", 1, 150);
        for (int n=0; n < 100; n++){
            System.out.println(field.generateNextFieldString());
        }
    }


}
