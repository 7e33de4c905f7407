/*
 * A scratch class of standalone routines. main prints the current time and the character encoding
 * that IndexUtil detects for a fixed local log file. Private static helpers fetch parser bytecode
 * from the user-node service and define it through a DataParserClassLoader, write and read
 * Java-serialized objects to and from files, and serialize a Class object into a byte array. The
 * instance methods lock1 and lock2 synchronize on the same s1 field, so on one instance lock2
 * waits while lock1 holds that monitor through its ten-second sleep. testConnectionPool sends two
 * GET requests through the shared dataHubClient, closing that client between them.
 */
package com.garnelin;

import com.garnelin.data.parser.StartPatternDataParser;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.DataParserClassLoader;
import com.garnelin.data.util.HttpClientConnectionManager;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.user.node.client.UserNodeServiceClient;
import com.garnelin.http.user.node.json.UserNodeGetParserClassesResponseJson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public class Test {
  static Logger log = Logger.getLogger(junit.framework.Test.class);
  private static CloseableHttpClient client;
  private static Configuration configuration = Configuration.getInstance();
  /**
   * Field initializers run before this body, so s1 first holds "s1" and is then replaced by the
   * argument, while s2 keeps "s2".
   */
  public Test(String s1) {
    this.s1 = s1;
  }
  String s1 = "s1";
  String s2 = "s2";

  public static void main(String[] args) throws ParseException, UnsupportedEncodingException, URISyntaxException {
    
    // The pattern goes down to milliseconds, so two calls within the same second still print
    // different values.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    System.out.println(sdf.format(new Date()));
    Path pathForFile = IndexUtil.getPathForFile("/home/devuser/work/temp/mod_jk.log");
    // The detected charset name is only printed here, not used to read the file.
    String detectCharacterSetEncoding = IndexUtil.detectCharacterSetEncoding(pathForFile);
    System.out.println(detectCharacterSetEncoding);
  }
  private static StartPatternDataParser loadClass() throws Exception, ClassNotFoundException, InstantiationException,
      IllegalAccessException {
    UserNodeGetParserClassesResponseJson parserClassesForOrganization =  UserNodeServiceClient.getParserClassesForOrganization("1417473769343");
    // Only the first parser class in the response is used, and an empty list makes get(0) throw
    // IndexOutOfBoundsException.
    byte[] byteArray = parserClassesForOrganization.getParserClasses().get(0);
    
    // The application class loader is the parent, so types the fetched parser refers to, such as
    // StartPatternDataParser, resolve through it.
    DataParserClassLoader classLoader  = new DataParserClassLoader(Test.class.getClassLoader());
    // The returned Class is discarded, but the call throws ClassNotFoundException if the class is
    // not already on the normal class path.
    Class.forName("com.garnelin.data.parser.StartDatePatternDataParser");

    System.out.println(byteArray.length);
    Class customClass = classLoader.getDataParserClass("com.garnelin.data.parser.StartDatePatternDataParser", byteArray);
    // newInstance needs an accessible no-argument constructor. The cast below succeeds only if the
    // defined class implements the StartPatternDataParser that this class's loader sees.
    Object parserInst = customClass.newInstance();
    StartPatternDataParser spd = (StartPatternDataParser) parserInst;
    return spd;
  }
  /**
   * Returns the first object stored in the file. A missing class is printed and then rethrown, so
   * callers still receive ClassNotFoundException.
   */
  private static Object readItem(String path) throws IOException, ClassNotFoundException {
    FileInputStream fis = new FileInputStream(path);
    ObjectInputStream ois = new ObjectInputStream(fis);
    Object obj;
    try {
      obj = ois.readObject();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
      throw e;
    }

   return obj;
  }

  private static void writeItem(Serializable item, String path) throws IOException {
    FileOutputStream fileOutputStream;
    log.debug("Writing item:" + path);
    File f = new File(path);
    ObjectOutputStream oos = null;
    fileOutputStream = null;
    try {
      // FileUtils.openOutputStream creates missing parent directories and truncates an existing
      // file.
      fileOutputStream = FileUtils.openOutputStream(f);
      oos = new ObjectOutputStream(fileOutputStream);
      oos.writeObject(item); 
    } catch (FileNotFoundException e) {
      log.warn(e);
      throw e;
    } catch (IOException e) {
      log.error(e.getMessage(), e);
      e.printStackTrace();
      throw e;
    } finally {
      if(fileOutputStream != null) {
        fileOutputStream.close();
      }
      if(oos != null) {
        oos.close();
      }
    }
  }

  public void lock1() {
    // The monitor is tied to whatever string s1 holds, so instances built with the same string
    // literal share one lock.
    synchronized (s1) {
      try {
        System.out.println(s1);
        Thread.sleep(10000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  public void lock2() {
    // Synchronizes on the same s1 as lock1, so on one instance this waits until lock1 finishes its
    // sleep.
    synchronized (s1) {
      try {
        System.out.println(s1 +"lock2");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }



  public void testConnectionPool() {
    // This is the static shared client from HttpClientConnectionManager, not a new one.
    CloseableHttpClient newCloseableHttpClient = HttpClientConnectionManager.dataHubClient;
    RequestBuilder requestBuilder = RequestBuilder.get();
    requestBuilder.setUri("http://www.digg.com");
    try {
      CloseableHttpResponse execute = newCloseableHttpClient.execute(requestBuilder.build());
      // EntityUtils.toString reads the whole body, which lets the connection be reused once the
      // response is closed.
      String string = EntityUtils.toString(execute.getEntity());
      System.out.println(string.length());
      execute.close();
      
      // Closing the client shuts down its connection pool for every holder of dataHubClient, and
      // the request below goes through that same closed instance.
      newCloseableHttpClient.close();
      
      execute = newCloseableHttpClient.execute(requestBuilder.build());
      string = EntityUtils.toString(execute.getEntity());
      System.out.println(string.length());
      execute.close();
    } catch (ClientProtocolException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
  /**
   * Writes the Java-serialized form of the Class object. Returns null if serialization throws, so
   * callers must check for null.
   */
  private static byte[] convertToByteArray(Class parserClass) {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    ObjectOutputStream objectOutputStream = null;
    try {
      objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
      objectOutputStream.writeObject(parserClass);
      return byteArrayOutputStream.toByteArray();
    } catch (IOException e) {
      
      e.printStackTrace();
    } finally {
      try {
        if (byteArrayOutputStream != null) {
          byteArrayOutputStream.close();
        }

        if (objectOutputStream != null) {
          objectOutputStream.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return null;
  }
}
