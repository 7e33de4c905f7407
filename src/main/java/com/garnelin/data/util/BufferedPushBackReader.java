/*
 * Wraps BufferedReader so one line can be pushed back: the next readLine returns it, then clears
 * it; a second push before reading overwrites the first.
 */
package com.garnelin.data.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class BufferedPushBackReader extends BufferedReader {
	
	private String pushBackString;
	public BufferedPushBackReader(Reader in) {
		super(in);
	}
	
	public void pushBackLine(String pushback){
		this.pushBackString = pushback;
	}
	
	@Override
	public String readLine() throws IOException {
		if(this.pushBackString != null){
			String returnString = this.pushBackString;
			this.pushBackString = null;
			return returnString;
		}
		else{
			return super.readLine();
		}
	}

}
