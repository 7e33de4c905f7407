/*
 * Column holding a sine, cosine or tangent wave chosen by the field name, sampled once per call
 * and truncated to an int; it replaces the inherited random walk entirely.
 */
package com.garnelin.data.index.test;

public class SampleDataTrigFunctionField extends SampleDataNumericField {

    private double frequency = 0;
    private double amplitude = 0;
    /**
     * Phase counters: sine and cosine start at -100, tangent at -10, and each call adds
     * incrementByVal.
     */
    private double increment = -100;
    private double tanIncrement = -10;
    /**
     * Hides the parent's double value, so getFieldValue reports the last whole-number result.
     */
    private int fieldValue = 0;

    private double incrementByVal = 0.005;

    public SampleDataTrigFunctionField(String fieldName, double frequency, double amplitude) {
        // The zero limits matter only to the parent's walk, which this class does not run.
        super(0, 0, frequency, fieldName, 0);
        this.frequency = frequency;
        this.amplitude = amplitude;
    }

    public String getFieldValue(){
        return String.valueOf(fieldValue);
    }

    @Override
    public String generateNextFieldString() {

        String fieldName = getFieldName();
        int val = 0;
        if (fieldName.equalsIgnoreCase("sin")){
            // Phase is (increment/100)·frequency·π. With frequency 1 it starts at -π and gains
            // 0.00005π per call, so a full cycle takes 40000 calls; frequency 2 halves that.
            val = (int) (amplitude * Math.sin((increment/100) * frequency * Math.PI));
        }else if (fieldName.equalsIgnoreCase("cos")){
            val = (int) (amplitude * Math.cos((increment/100) * frequency *   Math.PI));
        }else if (fieldName.equalsIgnoreCase("tan")){
            // The tangent phase wraps to -amplitude once it exceeds amplitude. For amplitude 30 it
            // first runs from -10 up to 30, then restarts at -30.
            val = (int) (amplitude * Math.tan((tanIncrement/100) * frequency * Math.PI));
            tanIncrement+=incrementByVal;
            if (tanIncrement > amplitude){
                tanIncrement = amplitude * -1;
            }
        }
        increment+=incrementByVal;
        if (increment> amplitude){
        }
        // Names other than sin, cos or tan yield 0.
        fieldValue = val;
        return fieldName + ":" + val;

    }


}
