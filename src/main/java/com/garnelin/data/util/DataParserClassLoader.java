/*
 * Defines classes from caller-supplied bytecode under a given parent loader; findClass just defers
 * to the ClassLoader default.
 */
package com.garnelin.data.util;

public class DataParserClassLoader extends ClassLoader {
	
	public DataParserClassLoader(ClassLoader parent){
		super(parent);
	}	
	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException{
		return super.findClass(name);
	}
	
	public Class getDataParserClass(String name, byte[] classBytes){
		return defineClass(name, classBytes, 0, classBytes.length);
	}
}
