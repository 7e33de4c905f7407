/*
 * Random-walk numeric column: each call moves the value by a uniform step in [-increment/2,
 * increment/2) and clamps it to [lowerLimit, upperLimit]. Output reads "name:value units" with two
 * decimals.
 */
package com.garnelin.data.index.test;

public class SampleDataNumericField extends SampleDataField {
    private double lowerLimit;
    private double upperLimit;
    private String fieldName;
    private double increment;
    private double fieldValue;

    public String getFieldUnits() {
        return fieldUnits;
    }

    public void setFieldUnits(String fieldUnits) {
        this.fieldUnits = fieldUnits;
    }

    private String fieldUnits = "";

    public SampleDataNumericField(double upperLimit, double lowerLimit, double increment, String fieldName, double startFieldValue){
        this.fieldName = fieldName;
        this.upperLimit = upperLimit;
        this.lowerLimit = lowerLimit;
        this.increment = increment;
        this.fieldValue = startFieldValue;
    }

    @Override
    public String generateNextFieldString() {
        // For CPU (upper 90, lower 30, increment 3) at 40, the next value lies in [38.5, 41.5); a
        // result of 91 would be clamped to 90.
        double newFieldValue = fieldValue + (Math.random() * increment) -(increment/2);
        fieldValue = newFieldValue;
        if (fieldValue > upperLimit){
            fieldValue = upperLimit;
        }else if (fieldValue < lowerLimit){
            fieldValue = lowerLimit;
        }
        // With the default empty units the text ends in a space. %.2f follows the default locale,
        // so the decimal separator can differ.
        return fieldName + ":" +  String.format("%.2f",fieldValue) + " " + fieldUnits;
    }

    public String getFieldName(){
        return fieldName;
    }

    /**
     * Returns the current value in the same format as the text, without the name.
     */
    public String getFieldValue(){
        return String.format("%.2f",fieldValue);
    }

    public static void main(String[] args){
        SampleDataNumericField f1 = new SampleDataNumericField(20, 10, 3, "temperature", 12);
        for (int n=0; n < 1000; n++){
            System.out.println(f1.generateNextFieldString());
        }
    }
}
