/*
 * Static helpers for tests. They seed the disk persistence layer with a test user, organization,
 * index and data source, and read values from a TestConfiguration.properties resource on the
 * classpath. They also post form-encoded bodies over HTTP, load configuration, and delete the
 * data, index, queue and persistence folders that the shared Configuration singleton points to.
 * Several helpers read Configuration.getInstance(), so a configuration has to be loaded before the
 * cleanup and wait helpers run. Setup, property-read and deletion failures are printed or logged
 * rather than thrown, so callers can end up with partial state.
 */
package com.garnelin.test;

import com.garnelin.data.index.IndexableDataSourceInfoImpl;
import com.garnelin.data.index.SearchIndex;
import com.garnelin.data.persistance.DiskPersistanceManager;
import com.garnelin.data.persistance.NameSpaceProvider;
import com.garnelin.data.persistance.PersistanceManager;
import com.garnelin.data.shard.client.SearchEngineClientManager;
import com.garnelin.data.shard.client.SearchEngineLoader;
import com.garnelin.data.shard.client.SearchEngineProvider;
import com.garnelin.data.shard.client.SearchIndexInfo;
import com.garnelin.data.user.Organization;
import com.garnelin.data.user.User;
import com.garnelin.data.user.UserManager;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.data.util.LayeredConfigurationManager;
import com.garnelin.http.user.node.client.UserNodeServiceClient;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.UserJson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public class TestUtils
{

    public static final String TESTPASSED = "PASSED";
    public static final String TESTFAILED = "FAILED";
    static Logger log = Logger.getLogger(TestUtils.class);
    public static int dataToSearchEngineBatchSize = -1;

    /**
     * Builds the same disk-persisted test user as setUpUserForTesting, then converts it through
     * UserManager to its JSON form.
     */
    public static UserJson setUpUserForTestingJson(String id)
    {
        return UserManager.getInstance().convertUserJson(setUpUserForTesting(id));
    }

    /**
     * Stores four records in order: organization orgid123, which lists index indexid1; the user,
     * which belongs to that organization; index indexid1, which lists data source indexedFile1;
     * and that data source, with filePath /test/test.log. Each id list is filled in before its
     * owner is saved.
     */
    public static User setUpUserForTesting(String id)
    {
        PersistanceManager persistanceManager = DiskPersistanceManager.getInstance();
        User user = new User("dc0", "cluster0", "node0");
        user.setPersistanceId(id);
        user.setEmail("test@test.com");

        try
        {

            String orgId = "orgid123";
            Organization organization = new Organization();
            organization.setPersistanceId(orgId);
            organization.setName("orgname");
            organization.getSearchIndexIdList().add("indexid1");

            // The organization is stored with Organization.NAME_SPACE_PROVIDER as its second
            // argument, while the user, index and data source below pass the user itself in that
            // position.
            persistanceManager.addItem(organization, Organization.NAME_SPACE_PROVIDER);

            // The organization id has to be in the list before addItem stores the user, or the
            // saved user would not reference it.
            user.getOrganizationList().add(organization.getPersistanceId());
            persistanceManager.addItem(user, user);

            SearchIndex searchIndex = new SearchIndex();
            searchIndex.setPersistanceId("indexid1");
            searchIndex.setName("testIndex");
            searchIndex.getIndexableDataSourceId().add("indexedFile1");
            persistanceManager.addItem(searchIndex, user);

            IndexableDataSourceInfoImpl indexedFile1 = new IndexableDataSourceInfoImpl();
            indexedFile1.setPersistanceId("indexedFile1");
            indexedFile1.getDataSourceSpecificMetaDataHolder().addMetaData("filePath", "/test/test.log");
            persistanceManager.addItem(indexedFile1, user);

        }
        catch (Exception e)
        {
            // A persistence failure is only printed, and the user is still returned, possibly with
            // only some of its records stored.
            e.printStackTrace();
        }


        return user;
    }

    /**
     * Like setUpUserForTesting, but marks the user as not anonymous and stores only organization
     * testOrg123 and the user, with no index or data source.
     */
    public static User setUpUserWithIndexForTesting(String id)
    {
        PersistanceManager persistanceManager = DiskPersistanceManager.getInstance();
        User user = new User("dc0", "cluster0", "node0");
        user.setAnonymousUser(false);
        user.setPersistanceId(id);
        user.setEmail("test@testindex.com");

        try
        {
            String orgId = "testOrg123";
            Organization organization = new Organization();
            organization.setPersistanceId(orgId);
            organization.setName("orgname");

            persistanceManager.addItem(organization, Organization.NAME_SPACE_PROVIDER);

            user.getOrganizationList().add(organization.getPersistanceId());
            persistanceManager.addItem(user, user);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        return user;
    }

    /**
     * Reloads the resource on every call, so nothing is cached. An IOException while reading is
     * logged and yields null, and so does a key that is absent.
     */
    public static String getTestConfigurationProperty(String propertyName)
    {
        InputStream is = Thread.currentThread().getContextClassLoader()
                .getResourceAsStream("TestConfiguration.properties");

        Properties p = new Properties();
        try
        {
            p.load(is);
            return p.getProperty(propertyName);
        }
        catch (IOException e)
        {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Wraps a fixed namespace string in an anonymous NameSpaceProvider, so tests can store items
     * under any namespace they choose.
     */
    public static NameSpaceProvider getNameSpaceProviderForTest(final String nameSpace)
    {
        NameSpaceProvider nsp = new NameSpaceProvider()
        {

            @Override
            public String getNameSpace()
            {
                return nameSpace;
            }
        };
        return nsp;
    }

    public static String doPOST(String jsonData, String uri, String hostAndPort) throws Exception
    {

        String strRequest = "http://" + hostAndPort + uri;

        URL url = new URL(strRequest);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setDoOutput(true);
        con.setDoInput(true);
        // Redirects are not followed, so a 3xx reply is read as the final response.
        con.setInstanceFollowRedirects(false);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        con.setRequestProperty("charset", "utf-8");
        // getBytes() counts bytes in the default charset, while writeBytes sends one low byte per
        // char, so the declared length equals the bytes sent only for single-byte text such as
        // ASCII.
        con.setRequestProperty("Content-Length", "" + Integer.toString(jsonData.getBytes().length));
        con.setUseCaches(false);

        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
        wr.writeBytes(jsonData);
        wr.flush();
        wr.close();

        // HttpURLConnection throws from getInputStream for status 400 or above, so error replies
        // surface as an exception rather than as a returned body.
        String resp = readFromInputStream(con.getInputStream());

        con.disconnect();

        return resp;
    }

    /**
     * Reads lines until end of stream and joins them with no separator, so a body of "a\nb" is
     * returned as "ab"; bytes are decoded with the platform default charset.
     */
    private static String readFromInputStream(InputStream in) throws IOException
    {
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        StringBuffer sb = new StringBuffer();
        String strLine = br.readLine();
        while (strLine != null)
        {
            sb.append(strLine);
            strLine = br.readLine();
        }
        return sb.toString();

    }

    /**
     * Reads the agentRequestHostAndPort key from TestConfiguration.properties; the result is null
     * when that key is absent.
     */
    public static String getAgentRequestHostAndPort()
    {
        return getTestConfigurationProperty("agentRequestHostAndPort");
    }

    /**
     * Logs the path first, then deletes the whole tree under it; a path that does not exist is
     * skipped without error.
     */
    public static void deleteDirectory(String indexPath)
    {
        log.info("Deleting directory:" + indexPath);
        File file = new File(indexPath);
        Path directoryPath = file.toPath();
        if (file.exists())
        {
            deleteDirectory(directoryPath);
        }

    }

    /**
     * Deletes depth first: each file is removed as it is visited, and each directory only in
     * postVisitDirectory, after its contents, because Files.delete fails on a non-empty directory.
     * The first IOException stops the walk and is logged, leaving the rest of the tree in place.
     */
    private static void deleteDirectory(Path directoryPath)
    {

        try
        {
            Files.walkFileTree(directoryPath, new SimpleFileVisitor<Path>()
            {
                @Override
                public FileVisitResult visitFile(
                        Path file, BasicFileAttributes attrs)
                        throws IOException
                {

                    Files.delete(file);

                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult postVisitDirectory(
                        Path dir, IOException exc) throws IOException
                {

                    // A non-null exc means iterating this directory failed, so it is rethrown
                    // instead of deleting a directory that may still hold entries.
                    if (exc == null)
                    {
                        Files.delete(dir);
                        return FileVisitResult.CONTINUE;
                    }
                    else
                    {
                        throw exc;
                    }
                }
            }
            );
        }
        catch (IOException e)
        {
            log.error(e.getMessage(), e);
        }

    }

    /**
     * Loads the named file as the only layer into the shared Configuration instance and marks it
     * loaded, so every later getInstance() caller sees this configuration.
     */
    public static Configuration loadCustomConfiguration(String configFileName)
    {

        Configuration c = Configuration.getInstance();
        List<String> fl = new ArrayList<String>();
        fl.add(configFileName);
        LayeredConfigurationManager.initializeLayeredConfiguration(c, fl);
        c.configurationLoaded();
        return c;
    }

    /**
     * Passes the Configuration instance as both arguments; unlike loadCustomConfiguration, it does
     * not call configurationLoaded.
     */
    public static void loadDefaultConfiguration()
    {

        Configuration c = Configuration.getInstance();
        LayeredConfigurationManager.initializeLayeredConfiguration(c, c);

    }

    /**
     * Maps a resource URL inside the unit test jar back to the source tree. For example,
     * jar:file:/x/build/dist/lib/unitTest.jar!/a.log with src_folder src/test has path
     * file:/x/build/dist/lib/unitTest.jar!/a.log, which becomes /x/src/test/a.log.
     */
    public static String getFilePathFromSrcForJarFiles(URL logFileResource, String src_folder)
    {
        String file = logFileResource.getPath(); // translate paths of files packed in the unit test jar to the source folder
        if (file.contains("build/dist/lib/unitTest.jar!"))
        {
            file = file.replaceAll("file:", "");
            file = file.replaceAll("build/dist/lib/unitTest.jar!", src_folder);
        }
        // With a backslash separator, the leading slash of a URL path is dropped, so /C:/a.log
        // becomes C:/a.log.
        if (IndexUtil.getPathSeperator().equals("\\") && file.startsWith("/"))
        {
            file = file.substring(1);
        }
        return file;
    }

    /**
     * Deletes only the queue disk store paths whose lowercase form contains "test", such as
     * /data/TestQueue, so other configured stores are kept.
     */
    public static void deleteQueSoreDiskPaths()
    {

        Configuration config = Configuration.getInstance();
        List<String> qList = config.getQueDiskStorePaths();
        for (String queDiskStorePath : qList)
        {
            // only delete test paths
            if (queDiskStorePath.toLowerCase().contains("test"))
            {
                TestUtils.deleteDirectory(queDiskStorePath);
            }
        }


    }

    /**
     * Fetches the index's organization through UserNodeServiceClient and picks the search engine
     * provider for that organization's engines. It then asks the shared SearchEngineClientManager
     * for the index info by namespace and persistence id.
     */
    public static SearchIndexInfo getSearchIndexInfo(SearchIndex index)
    {
        SearchEngineLoader loader = SearchEngineLoader.getInstance();
        OrganizationJson organizationJson = null;
        try
        {
            organizationJson = UserNodeServiceClient.getOrganization(index.getOrganizationId(), false).getOrganizationJson();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        SearchEngineClientManager client = SearchEngineClientManager.getInstance();
        SearchEngineProvider searchEngineProvider = loader.getSearchEngineProvider(organizationJson.getId(),
                organizationJson.getSearchEnginesForOrganization());
        SearchIndexInfo info =
                client.getSearchIndexInfo(
                        index.getIndexNameSpace(), index.getPersistanceId(), searchEngineProvider);
        return info;
    }

    public static void waitForQueueResolutionTime()
    {
        Configuration configuration = Configuration.getInstance();
        try
        {
            // Waits one second longer than the configured resolution interval; for example, 5
            // seconds gives 6000 ms. An interrupt is printed and ends the wait early.
            Thread.sleep(configuration.getQueuedFilePathNameResolutionInSeconds() * 1000 + 1000);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the data, persistence, index, disk tape and backup folders, and, unlike
     * deleteQueSoreDiskPaths, every queue disk store path whatever its name.
     */
    public static void cleanUpDataDirectories()
    {
        Configuration configuration = Configuration.getInstance();
        TestUtils.deleteDirectory(configuration.getDataFilesBasePath());
        TestUtils.deleteDirectory(configuration.getPersistanceBaseFolderPath());
        TestUtils.deleteDirectory(configuration.getIndexPath());
        TestUtils.deleteDirectory(configuration.getDiskTapePath());
        // The backup folder sits directly under the configured base folder.
        TestUtils.deleteDirectory(configuration.getBaseFolder() + "/Bacukp"); // backup folder

        List<String> qList = configuration.getQueDiskStorePaths();
        for (String queDiskStorePath : qList)
        {
            TestUtils.deleteDirectory(queDiskStorePath);
        }

    }
}
