/*
 * Reads the parameters for a generated sample data set from the request and fills in defaults for
 * the ones left out. It builds a SendSampleDataToIndexTask from them and queues it on the shared
 * SearchIndexManager. Nothing is written to the HTTP response, so the caller gets no success or
 * failure report. The handler is a lazily created singleton that holds references to the index
 * manager, id generator and configuration singletons.
 */
package com.garnelin.data.file.http;

import com.garnelin.data.hub.task.SendSampleDataToIndexTask;
import com.garnelin.data.index.SearchIndexManager;
import com.garnelin.data.index.SearchIndexTaskException;
import com.garnelin.data.persistance.id.IdGenerator;
import com.garnelin.data.persistance.id.TimeBasedIdGenerator;
import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.EncryptUtil;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.handler.RequestHandler;
import com.garnelin.http.user.node.json.HostInfoJson;
import com.garnelin.http.user.node.json.OrganizationJson;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class AddSampleDataToSearchEngineRequestHandler extends RequestHandler
{
    Logger log = Logger.getLogger(getClass().getName());
    private static AddSampleDataToSearchEngineRequestHandler handler;
    private SearchIndexManager searchIndexManager = SearchIndexManager.getSearchIndexManager();
    private IdGenerator idGenerator = TimeBasedIdGenerator.getInstance();
    private Configuration configuration = Configuration.getInstance();
    
    /**
     * Private so that instances come only from getInstance.
     */
    private AddSampleDataToSearchEngineRequestHandler()
    {
        
    }

    @Override
    public void handleRequest(SearchUserState state, HttpServletRequest req,
            HttpServletResponse res, String action) {
        
        String entryCount = req.getParameter("entryCount");
        String indexName = req.getParameter("indexName");
        String organizationId = req.getParameter("organizationId");
        String randomDelaySeedStr  = req.getParameter("delaySeed");
        String parseFieldsStr = req.getParameter("parseFields");
        String prefix = req.getParameter("prefix");

        String mainDataHubService = req.getParameter("mainDataHubService");
        String dataSourceName = req.getParameter("dataSourceName");
  
        // Parsing is on unless the parameter is present; Boolean.parseBoolean gives true only for
        // "true" in any case, so a value such as "yes" turns parsing off.
        boolean parseFields = true;
        if(!StringUtils.isEmpty(parseFieldsStr))
        {
            parseFields = Boolean.parseBoolean(parseFieldsStr);
        }
        
        // A non-numeric delaySeed throws NumberFormatException, which is not caught here.
        int randomDelaySeed = 0;
        if(!StringUtils.isEmpty(randomDelaySeedStr))
        {
            randomDelaySeed = Integer.parseInt(randomDelaySeedStr);
        }
        
        // An id is drawn from the "sampleDataIndex" sequence on every request, but it is used only
        // to build the default index name, e.g. id X gives "SampleDataIndex_X".
        String id = idGenerator.getNextId("sampleDataIndex");
        if(StringUtils.isEmpty(indexName))
        {
            indexName = "SampleDataIndex_"+ id;
        }
        // Trimming runs after the empty check, so a name made only of spaces is kept and becomes
        // an empty string.
        indexName = indexName.trim();
        
        // With no entryCount the task generates 100000 entries; a non-numeric value makes
        // parseLong throw.
        if(StringUtils.isEmpty(entryCount))
        {
            entryCount = "100000";
        }
        long entryCountLng = Long.parseLong(entryCount);
        
        // Fetched on every request because it also supplies the data hub address when
        // mainDataHubService is absent.
        OrganizationJson currentOrganization = UserManagerClient.getCurrentOrganization(req, true);
        
        // The fallback to the current organization applies only on a search application node;
        // elsewhere a missing organizationId stays null and is passed on to getAuthToken.
        if(configuration.isSearchApplicationNode() && StringUtils.isEmpty(organizationId))
        {
            organizationId = currentOrganization.getId();
        }
        
        String authToken = EncryptUtil.getAuthToken(organizationId);
        
        String taskName = IndexUtil.getTaskName(indexName, dataSourceName );
        
        // The dataSourceName used for the task name is also set on the task separately, after
        // construction.
        SendSampleDataToIndexTask ssdt = new SendSampleDataToIndexTask(indexName, organizationId, entryCountLng, randomDelaySeed, parseFields, taskName, authToken, null);
        if(!StringUtils.isEmpty(prefix))
        {
            ssdt.setPrefix(prefix);
        }
        // With no explicit service, the first data hub of the organization is used as "host:port",
        // e.g. host hub1 and port 9000 give "hub1:9000". An organization with no data hubs makes
        // get(0) throw.
        if(!StringUtils.isEmpty(mainDataHubService))
        {
            ssdt.setMainDataHubService(mainDataHubService);
        }
        else
        {
            HostInfoJson hostInfoJson = currentOrganization.getDataHubs().get(0);
            ssdt.setMainDataHubService(hostInfoJson.getHostName()+":"+ hostInfoJson.getPort());
        }
        
        ssdt.setDataSourceName(dataSourceName);
        
        log.info(ssdt);
        // A queuing failure is only printed to standard error; the request still ends normally.
        try
        {
            searchIndexManager.queueIndexingTask(ssdt);
        }
        catch (SearchIndexTaskException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Creates the shared instance on first call and returns the same one afterwards.
     */
    public static AddSampleDataToSearchEngineRequestHandler getInstance()
    {
        if(handler == null)
        {
            handler = new AddSampleDataToSearchEngineRequestHandler();
        }
        return handler;
    }
}
