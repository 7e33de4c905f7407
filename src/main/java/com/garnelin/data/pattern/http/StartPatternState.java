/*
 * Groups the per-file holders of one start-pattern request and derives progress from them: how
 * many files finished, whether all did, and which file the client should verify. Callers set the
 * holder list, then call updateStartPatternState. That call recomputes all three values from
 * scratch each time, so it can run repeatedly while a background search is still updating the
 * holders.
 */
package com.garnelin.data.pattern.http;

import com.garnelin.data.util.Configuration;

import java.util.List;

public class StartPatternState {
    private List<FindStartPatternStateHolder> findStartPatternStateHolderList;
    private boolean findStartPatternComplete = false;
    /**
     * -1 means no file is proposed for verification.
     */
    private int startPatternHolderIndexForVerification = -1;
    private int numberOfFilesCompleted;

    public int getNumberOfFilesCompleted() {
        return numberOfFilesCompleted;
    }

    public int getStartPatternHolderIndexForVerification() {
        return startPatternHolderIndexForVerification;
    }

    public void setStartPatternHolderIndexForVerification(int index) {
        this.startPatternHolderIndexForVerification = index;
    }

    public List<FindStartPatternStateHolder> getFindStartPatternStateHolderList() {
        return findStartPatternStateHolderList;
    }

    public void setFindStartPatternStateHolderList(List<FindStartPatternStateHolder> findStartPatternStateHolderList) {
        this.findStartPatternStateHolderList = findStartPatternStateHolderList;
    }

    /**
     * All derived fields are reset first, so nothing carries over from an earlier call; with a
     * null list they stay 0, false and -1.
     */
    public void updateStartPatternState() {
        Configuration configuration = Configuration.getInstance();
        startPatternHolderIndexForVerification = -1;
        numberOfFilesCompleted = 0;
        findStartPatternComplete = false;
        if (findStartPatternStateHolderList != null) {
            // count completed files
            for (FindStartPatternStateHolder findStartPatternStateHolder : findStartPatternStateHolderList) {
                if (findStartPatternStateHolder.isMatchComplete()) {
                    numberOfFilesCompleted += 1;
                }
            }
            // set findStartPatternComplete
            for (FindStartPatternStateHolder findStartPatternStateHolder : findStartPatternStateHolderList) {
                findStartPatternComplete = true;
                if (!findStartPatternStateHolder.isMatchComplete()) {
                    findStartPatternComplete = false;
                    break;
                }
            }
            // set startPatternHolderIndexForVerification
            // look for the first non-matching file to verify
            int startPatternHolderIndex = 0;
            // The first holder that is not successful wins, and this includes files still being
            // searched, since their flag defaults to false. With holders [success, fail] and the
            // configuration flag off, the result is index 1; with the flag on, it is index 0.
            for (FindStartPatternStateHolder findStartPatternStateHolder : findStartPatternStateHolderList) {
                if (!findStartPatternStateHolder.isMatchSuccessful()) {
                    startPatternHolderIndexForVerification = startPatternHolderIndex;
                    break;
                } else if (startPatternHolderIndexForVerification == -1) {
                    if (configuration.isValidateStartPatternOnSuccessfulMatch()) {
                        startPatternHolderIndexForVerification = startPatternHolderIndex;
                        break;
                    }
                }
                startPatternHolderIndex++;
            }
        }
    }
}
