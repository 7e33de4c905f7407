/*
 * Counts measured amounts in fixed time buckets of resolution milliseconds, keeping the running
 * bucket, the last completed bucket, the largest completed total and a lifetime total. measure
 * adds to the bucket for the current clock time and rolls buckets forward, and getDataRate also
 * rolls them when read just after a bucket ends, so reads change state too. Each instance adds
 * itself to CacheUtil.sensors when constructed.
 */
package com.garnelin.data.sensor;

import com.garnelin.data.util.IndexUtil;
import com.garnelin.data.util.cache.CacheUtil;

import java.math.BigDecimal;

public class DataRateSensorImpl implements DataRateSensor {

  private long currentMeasurementInterval;
  private long previousMeasurementInterval;
  private float previousIntervalTotalMeasure;
  private float currentIntervalTotalMeasure;
  private float totalMeasure;
  private float peakTotalMeasureForInterval;
  private long resolution;
  private String name;

  public DataRateSensorImpl(long resolutionInMilliseconds, String name) {
    this.resolution = resolutionInMilliseconds;
    this.name = name;
    CacheUtil.sensors.add(this);
  }
  
  @Override
  public void measure(float measure) {
    // Floors the clock to a bucket start; resolution 1000 at time 12345 gives 12000. A resolution
    // of 0 throws ArithmeticException.
    long interval = (System.currentTimeMillis() / resolution) * resolution;
    if (this.currentMeasurementInterval == interval) {
      this.currentIntervalTotalMeasure += measure;
    } else {
      // Only an adjacent bucket becomes the previous one; after a gap the old previous values
      // remain, so getDataRate reads 0 until a bucket completes again.
      if (currentMeasurementInterval == interval - resolution) {
          this.previousMeasurementInterval = this.currentMeasurementInterval;
          this.previousIntervalTotalMeasure = this.currentIntervalTotalMeasure;
      }
      if (previousIntervalTotalMeasure > this.peakTotalMeasureForInterval) {
        this.peakTotalMeasureForInterval = previousIntervalTotalMeasure;
      }
      this.currentMeasurementInterval = interval;
      this.currentIntervalTotalMeasure = 0;
      this.currentIntervalTotalMeasure += measure;
    }
    this.totalMeasure += measure;
  }

  @Override
  public float getDataRate() {
    long prevInterval = (((System.currentTimeMillis() / resolution) - 1) * resolution);
    // The running bucket has just ended with no measure since, so shift it into previous here.
    if (this.currentMeasurementInterval == prevInterval) {
      previousMeasurementInterval = this.currentMeasurementInterval;
      previousIntervalTotalMeasure = this.currentIntervalTotalMeasure;
      currentMeasurementInterval = prevInterval + resolution;
      currentIntervalTotalMeasure = 0;
    }
    if (previousIntervalTotalMeasure > this.peakTotalMeasureForInterval) {
      this.peakTotalMeasureForInterval = previousIntervalTotalMeasure;
    }    
    if (previousMeasurementInterval == prevInterval) {
      // Amount per millisecond; 500 measured in a 1000 ms bucket gives 0.5.
      return previousIntervalTotalMeasure / (float) resolution;
    }
    return 0;  
  }

  @Override
  public String getDataRateInSeconds() {
    // Scales to per second, so 0.5 per millisecond becomes 500 before rounding.
    BigDecimal val = IndexUtil.round(getDataRate() * 1000f, 2);
    return val.toString();
  }
  
  @Override
  public float getPeakDataRate() {
    return this.peakTotalMeasureForInterval / (float) resolution;
  }
  @Override
  public float getTotalMeasured() {
    return totalMeasure;
  }

  @Override
  public String toString() {
    // Calls getDataRateInSeconds, so printing can roll buckets like a rate read.
    return "DataRateSensorImpl [resolution=" + resolution + ", totalMeasure=" + totalMeasure + ", name=" + name + " dataRateInSeconds=" + getDataRateInSeconds() + " peakDataRate:" + getPeakDataRate() + "]";
  }

  @Override
  public String getName() {
    return name;
  }

}
