/*
 * Empty response payload for tape-entry deletion.
 */
package com.garnelin.admin.datacollection.maintenance;

public class DeleteTapeEntriesResponseJson
{
}
