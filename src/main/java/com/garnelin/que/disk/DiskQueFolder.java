/*
 * Represents one queue folder on disk as a timestamp, its directory and the sorted set of
 * DiskQueFile entries in it, which stays null until setQueFiles is called. Folders order by
 * timestamp alone, while equality and hashing use both the timestamp and the path.
 */
package com.garnelin.que.disk;

import java.io.File;
import java.util.SortedSet;

public class DiskQueFolder implements Comparable<DiskQueFolder>
{
  private long            time;
  private File            path;
  private SortedSet<DiskQueFile> queFiles;
 
  public DiskQueFolder(long time, File path)
  {
    this.time = time;
    this.path = path;
  }

  public long getTime()
  {
    return time;
  }

  public void setTime(long time)
  {
    this.time = time;
  }

  public File getPath()
  {
    return path;
  }

  public void setPath(File path)
  {
    this.path = path;
  }

  public SortedSet<DiskQueFile> getQueFiles()
  {
    return queFiles;
  }

  public void setQueFiles(SortedSet<DiskQueFile> queFiles)
  {
    this.queFiles = queFiles;
  }
  
  /**
   * Ordering ignores the path, so two folders with the same time but different paths compare as 0.
   */
  public int compareTo(DiskQueFolder o)
  {
    return Long.compare(this.time, o.time);
  }
  
  public String toString()
  {
    return "Time:" + time + " Folder:" + path;
  }
  
  public boolean equals(Object obj)
  {
    DiskQueFolder other = (DiskQueFolder)obj;
    return (time == other.time && path.equals(other.path));
  }
  
  public int hashCode()
  {
    // The sum is cut to its low 32 bits; for example, time 5 and a path hash of 3 give 8.
    return (int)(time + path.hashCode());
  }
}
