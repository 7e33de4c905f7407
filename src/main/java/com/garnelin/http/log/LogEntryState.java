/*
 * LogEntryStateJson under its own type, with nothing added.
 */
package com.garnelin.http.log;

import com.garnelin.http.user.node.dashboard.json.LogEntryStateJson;

public class LogEntryState extends LogEntryStateJson {

}
