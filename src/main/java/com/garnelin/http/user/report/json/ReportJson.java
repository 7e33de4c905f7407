/*
 * Empty class with no fields or methods; Gson writes it as an empty object.
 */
package com.garnelin.http.user.report.json;

public class ReportJson {
}
