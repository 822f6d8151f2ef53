/*
 * Formats download progress into a size label and a whole percentage for a bar, and works when the
 * caller has no progress bar.
 */
package com.dorrovel.bestpractice.tablet.view;

import android.widget.ProgressBar;
import android.widget.TextView;

public class BundleViewHelper {

    public static void notifyDownloadProgress(ProgressBar progressBar,
            TextView progressText, long totalSoFar, long totalToDownload) {
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
        }
        // Downloads under one megabyte show progress in KB, e.g. 512000 of 3145728 bytes shows
        // 500.0KB of 3.0MB; from one megabyte on both figures are in MB.
        float MEGABYTE = 1024 * 1024;

        float totalSizeSoFar;
        float totalSize;
        float megaByteSize = totalToDownload / MEGABYTE;

        // without a progress bar the text alone has to say what is happening
        String extraPrefix = progressBar==null ? "Downloading " : "";
        if (totalSoFar < MEGABYTE) {
            totalSizeSoFar = totalSoFar / (float) 1024;
            totalSize = megaByteSize;

            String progressTextContent = String.format(extraPrefix+"%.1fKB of %.1fMB",
                    totalSizeSoFar, totalSize);
            progressText.setText(progressTextContent);
        } else {
            totalSizeSoFar = totalSoFar / MEGABYTE;
            totalSize = megaByteSize;

            String progressTextContent = String.format(extraPrefix+"%.1fMB of %.1fMB",
                    totalSizeSoFar, totalSize);
            progressText.setText(progressTextContent);
        }

        // The percentage is truncated, so 1572864 of 3145728 bytes gives 50.
        int percentProgress = (int) ((float) totalSoFar / (float) totalToDownload * 100f);
        if (progressBar != null) {
            progressBar.setProgress(percentProgress);
        }
    }

}
