/*
 * Standalone driver that logs steadily through log4j with irregular pauses and periodic deep stack
 * traces, to exercise whichever appender log4j is configured with.
 */
package com.garnelin.agent.log4j;

import org.apache.log4j.Logger;

public class TestAppender {
	static Logger log = Logger.getLogger(TestAppender.class);

	public static void main(String[] args) {
		
		log.error("Error sample ", new Exception("Test error"));
		
		double in = 0.00;
		for (int i = 0; i < 1000000; i++) {
			double out = Math.tan(in);
			in += .05;
			// Example: at i=0, tan(0)=0 gives a 500 ms pause; near i=31, tan(1.55)≈48 gives about
			// 24.5 s; just past pi/2 tan turns negative and the pause becomes 10 ms.
			int delay = (int)(out * 500);
			long delayAdjusted = delay + 500;
			if(delayAdjusted < 0) {
				delayAdjusted = 10L;
			}
			log.warn("Delay:" + delay);
			for(int j = 0; j < 1; j++) {
			log.info("Testing the log generation." + out + " delayAdjusted= " + delayAdjusted +" n:" + i);
			}
			// Every 20th iteration logs an exception whose trace exceeds the appender's default
			// 20-line limit.
			if(i%20 == 0 ) {
				try {
					generateLongStackTrace(24);
				} catch (Exception e) {
					log.error("Error sample strack trace length: 24", e);
				}
			}
			try {
				Thread.sleep(delayAdjusted);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void generateLongStackTrace(int length) throws Exception {
		
		if ( length > 0) {
			// Recurses until length reaches 0, adding one stack frame per level before the throw.
			generateLongStackTrace(length-1);
		} else {
			throw new Exception ("Stack Trace from generateLongStackTrace");
		}
	}
}
