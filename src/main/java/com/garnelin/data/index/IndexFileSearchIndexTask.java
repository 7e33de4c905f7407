/*
 * Wraps one file-indexing job as a SearchIndexTask, and call() runs the job on the calling thread.
 * call() resolves the user through UserManager, asks SearchIndexManager for a
 * SearchIndexFileOperation built from the JSON state holder, the on-disk path and that user, and
 * returns that operation's performTask result. The task state moves from RUNNING to COMPLETE
 * around that call, and start and end times bracket it. The constructor records the user, login
 * state, location ids, organization and start line. filePathOnDisk comes only from
 * setFilePathOnDisk, so callers set it before call().
 */
package com.garnelin.data.index;

import com.garnelin.data.file.http.FilesToIndexStateHolderJSon;
import com.garnelin.data.task.SearchIndexTask;
import com.garnelin.data.task.TaskState;
import com.garnelin.data.user.User;
import com.garnelin.data.user.UserManager;

public class IndexFileSearchIndexTask implements SearchIndexTask {

    /**
     * Source of the collection id or name returned by getSearchIndexIdentifier. That method
     * dereferences it without a check, so it must be non-null by then.
     */
    private FilesToIndexStateHolderJSon filesToIndexStateHolderJSon;
    private String filePathOnDisk;
    private String userId;
    private String organizationId;
    private String clusterId;
    private String dataCenterId;
    private String nodeId;
    private String userLoginState;
    private TaskState taskState;
    private long startLineNumber;

    private static final long serialVersionUID = 1L;

    private long taskStartTime;
    private long taskEndTime;

    public IndexFileSearchIndexTask(FilesToIndexStateHolderJSon filesToIndexStateHolderJSon, String userId,
            String userLoginState, String dataCenterId, String clusterId, String nodeId, String organizationId,
            long startLineNumber) {
        this.userId = userId;
        this.userLoginState = userLoginState;
        this.dataCenterId = dataCenterId;
        this.clusterId = clusterId;
        this.nodeId = nodeId;
        this.organizationId = organizationId;
        this.filesToIndexStateHolderJSon = filesToIndexStateHolderJSon;
        this.startLineNumber = startLineNumber;
    }

    @Override
    public String getErrorMessageKey() {

        return null;
    }

    /**
     * If the lookups or performTask throw, the exception leaves call before COMPLETE and the end
     * time are set. getTaskState then still reports RUNNING, and getTaskEndTime keeps its earlier
     * value (0 on a fresh task).
     */
    @Override
    public Boolean call() throws Exception {
        taskStartTime = System.currentTimeMillis();
        boolean taskResult = false;
        setTaskState(TaskState.RUNNING);

        UserManager userManager = UserManager.getInstance();
        SearchIndexManager searchIndexManager = SearchIndexManager.getSearchIndexManager();
        User taskUser = userManager.getUser(userId, userLoginState);
        SearchIndexFileOperation searchIndexFileTask = searchIndexManager.getSearchIndexFileOperation(
                filesToIndexStateHolderJSon, filePathOnDisk, taskUser);

        taskResult = searchIndexFileTask.performTask();
        setTaskState(TaskState.COMPLETE);
        taskEndTime = System.currentTimeMillis();
        return taskResult;
    }

    @Override
    public String getTaskId() {
        return null;
    }

    @Override
    public TaskState getTaskState() {
        return taskState;
    }

    @Override
    public void setTaskState(TaskState states) {
        taskState = states;
    }

    @Override
    public void pauseTask() {

    }

    @Override
    public void cancelTask() {
    }

    @Override
    public void resumeTask() {
    }

    @Override
    public boolean readyToRun() {
        return true;
    }

    public FilesToIndexStateHolderJSon getFilesToIndexStateHolderJSon() {
        return filesToIndexStateHolderJSon;
    }

    public void setFilesToIndexStateHolderJSon(FilesToIndexStateHolderJSon filesToIndexStateHolderJSon) {
        this.filesToIndexStateHolderJSon = filesToIndexStateHolderJSon;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getStartLineNumber() {
        return startLineNumber;
    }

    public void setStartLineNumber(long startLineNumber) {
        this.startLineNumber = startLineNumber;
    }

    @Override
    public String getSearchIndexIdentifier() {
        // Prefers the collection id and falls back to the collection name only when the id is
        // null. Id "c1" with name "logs" gives "c1"; a null id with name "logs" gives "logs"; both
        // null gives null.
        String identifier = filesToIndexStateHolderJSon.getDataCollectionId();
        if (identifier == null) {
            identifier = filesToIndexStateHolderJSon.getDataCollectionName();
        }

        return identifier;
    }

    @Override
    public long taskObjectMemoryFootprint() {
        return 1500;
    }

    public String getFilePathOnDisk() {
        return filePathOnDisk;
    }

    public void setFilePathOnDisk(String filePathOnDisk) {
        this.filePathOnDisk = filePathOnDisk;
    }

    @Override
    public String toString() {
        // String concatenation prints "null" for a path that was never set, giving "Indexing null
        // for: ..." in logs.
        return "Indexing " + getFilePathOnDisk() + " for: " + userId + " loginState:" + userLoginState;

    }

    @Override
    public long getTaskStartTime() {
        return taskStartTime;
    }

    @Override
    public long getTaskEndTime() {
        return taskEndTime;
    }

    @Override
    public String getOrganizationId() {
        return organizationId;
    }

    @Override
    public long getNumEntriesProcessed() {
        return 0;
    }
}
