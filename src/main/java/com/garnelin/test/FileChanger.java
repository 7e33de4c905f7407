/*
 * Walks every file under a fixed base folder, recursing into subfolders, and appends a
 * siteRulesets property line to each file whose name contains "properties", printing each matched
 * name.
 */
package com.garnelin.test;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;

public class FileChanger
{

	public static void main(String[] args) throws IOException
	{
		
		
		File baseFolder = new File("/home/devuser/work/vmshared/linux/pub/deploy2");
		// A null extension filter matches files of every extension, and true makes the iteration
		// recurse into subdirectories.
		Iterator<File> files = FileUtils.iterateFiles(baseFolder,null , true);
		while(files.hasNext())
		{
			File file = files.next();
			if (file.getName().contains("properties"))
			{
				System.out.println(file.getName());
				// Append mode keeps the existing content, and the leading newline keeps the new
				// entry off the file's last existing line.
				FileWriter fw = new FileWriter(file,true);
				fw.write("\nsiteRulesets^=/Constants.null\n");
				fw.flush();
				fw.close();
			}
		}
	}

}
