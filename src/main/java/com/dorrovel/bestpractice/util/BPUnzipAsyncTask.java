/*
 * Extracts a downloaded issue zip, found in the app-studio files directory and named after the
 * issue, into the issue's base directory on a background thread. The result is
 * IssueDownloadKeys.UZIP_COMPLETE or UZIP_FAILED. mIssue must be set through the BundleAsyncTask
 * setters before the task runs. An issue that already has a downloaded date is not touched, and
 * UZIP_FAILED is returned for it. Each entry whose canonical path falls outside the base directory
 * is skipped, not written.
 */
package com.dorrovel.bestpractice.util;

import android.os.Process;

import com.dorrovel.bestpractice.BestPractice;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BPUnzipAsyncTask extends BundleAsyncTask<Void, Void, String> {
  private static final String TAG = BPUnzipAsyncTask.class.getSimpleName();

  public BPUnzipAsyncTask() {
    // Runs the worker at Android's background thread priority.
    super(Process.THREAD_PRIORITY_BACKGROUND, 10);
  }

  @Override
  protected String doInBackground(Void... params) {
    long start = System.currentTimeMillis();
    String status = IssueDownloadKeys.UZIP_FAILED;
    String issueZipNodeId = mIssue.identifierAsDirectoryName() + ".zip";
    File filesDir = AppStudioCore.getInstance().getAppStudioFilesDirectory(null);
    String absolutePath = filesDir.getAbsolutePath();
    String absoluteZipPath = absolutePath +File.separator +issueZipNodeId;
    String baseIssuePath = mIssue.baseIssuePath(BestPractice.getAppContext());
    if(!issueIsInstalled()){
    try {
      // create the base issue path
      File baseDirectory = new File(baseIssuePath);
      baseDirectory.mkdirs();
      baseDirectory.mkdir();
      InputStream is = null;

      is = new FileInputStream(absoluteZipPath);
      ZipInputStream zis = new ZipInputStream(is);

      ZipEntry ze;
      byte[] buffer = new byte[4096];
      int count;

      // An exception from any entry is rethrown, ends the loop and is caught below, so the status
      // stays UZIP_FAILED.
      while ((ze = zis.getNextEntry()) != null) {
        String fileName = baseIssuePath + File.separator + ze.getName();
        try {
          if (!isInsideDirectory(baseDirectory, new File(fileName))) {
            Log.e("Decompress", "Skipping entry outside issue path " + ze.getName());
            continue;
          }
          // create if directory
          if (ze.isDirectory()) {
            File fmd = new File(fileName);
            fmd.mkdirs();
            continue;
          }

          // create files
          File f = new File(fileName);
          f.getParentFile().mkdirs();
          FileOutputStream fout = new FileOutputStream(f);

          // read returns -1 at the end of the current entry, not at the end of the archive.
          while ((count = zis.read(buffer)) != -1) {
            fout.write(buffer, 0, count);
          }

          zis.closeEntry();
          fout.close();
        } catch (Exception e1) {
          Log.e("Decompress", "Problem unzipping file " + fileName, e1);
          // An entry that is not written fails the whole unzip.
          throw e1;
        }
      }
      zis.close();
      status = IssueDownloadKeys.UZIP_COMPLETE;

    } catch (Exception e) {
      Log.e("Decompress", "unzip", e);
    }
    long end = System.currentTimeMillis();
    Log.e("TIMING", "Unzip in: " + (end - start) + "ms");
    }
    return status;
  }

  /**
   * Canonical paths resolve ".." segments and symlinks before the comparison. Adding the separator
   * stops a sibling such as base "/f/issue" from accepting "/f/issue2/x"; "/f/issue/x" passes
   * because it starts with "/f/issue/".
   */
  private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
    String basePath = baseDir.getCanonicalPath();
    String filePath = file.getCanonicalPath();
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    return filePath.equals(basePath) || filePath.startsWith(prefix);
  }
}
