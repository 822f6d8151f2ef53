/*
 * Names shared between the download, unzip, parse and index steps, each prefixed with this
 * interface's fully qualified name so they cannot clash with other event names or bundle keys. In
 * the code shown, BYTES_EXPECTED and BYTES_SO_FAR are bundle extra keys. DOWNLOAD_COMPLETE is both
 * a sent event name and a task result, and DOWNLOAD_ENDED and DOWNLOAD_FAILED are task results.
 */
package com.dorrovel.bestpractice.util;

@SuppressWarnings("javadoc")
public interface IssueDownloadKeys {
    String BYTES_EXPECTED = IssueDownloadKeys.class.getName() + ".BYTES_EXPECTED";
    String BYTES_SO_FAR = IssueDownloadKeys.class.getName() + ".BYTES_SO_FAR";
    String DOWNLOAD_PROGRESS = IssueDownloadKeys.class.getName() + ".DOWNLOAD_PROGRESS";
    String DOWNLOAD_COMPLETE = IssueDownloadKeys.class.getName() + ".DOWNLOAD_COMPLETE";
    String DOWNLOAD_ENDED = IssueDownloadKeys.class.getName() + ".DOWNLOAD_ENDED";
    String DOWNLOAD_FAILED = IssueDownloadKeys.class.getName() + ".DOWNLOAD_FAILED";
    String UZIP_COMPLETE = IssueDownloadKeys.class.getName() + ".UZIP_COMPLETE";
    String UZIP_FAILED = IssueDownloadKeys.class.getName() + ".UZIP_FAILED";
    String PARSE_COMPLETE = IssueDownloadKeys.class.getName() + ".PARSE_COMPLETE";
    String PARSE_FAILED = IssueDownloadKeys.class.getName() + ".PARSE_FAILED";
    String INDEX_TASK_COMPLETE = IssueDownloadKeys.class.getName() + ".INDEX_TASK_COMPLETE";

}
