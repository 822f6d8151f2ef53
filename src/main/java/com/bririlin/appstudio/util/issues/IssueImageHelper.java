/*
 * Picks a thumbnail URL for an issue's current-reading image in the requested orientation, falling
 * back to the other orientation. Each lookup prefers an assets prefix joined with an ImageSize
 * name and ".jpg" over the issue's direct thumbnail URL. The result is null only when all four
 * sources are null.
 */
package com.bririlin.appstudio.util.issues;

import com.bririlin.appstudio.constants.ImageSize;
import com.bririlin.appstudio.constants.PageOrientation;
import com.bririlin.appstudio.db.Issue;

public class IssueImageHelper {

    /**
     * Example: a landscape prefix "p/" gives "p/" + tb_ln_225 + ".jpg". With no landscape prefix
     * and no landscape URL, the same two portrait steps are tried with tb_pt_168.
     */
    public static String getLnCurrentReadingImageUrl(Issue issue) {
        String url = null;

        String lnImageAssetPrefix = issue.getLandscapeThumbnailImageAssetsPrefix();
        if (lnImageAssetPrefix != null) {
            url = lnImageAssetPrefix + ImageSize.tb_ln_225 + ".jpg";
        } else {
            url = issue.getLandscapeThumbnailImageUrl();
        }

        if (url == null) {
            String ptImageAssetPrefix = issue.getPortraitThumbnailImageAssetsPrefix();
            if (ptImageAssetPrefix != null) {
                url = ptImageAssetPrefix + ImageSize.tb_pt_168 + ".jpg";
            } else {
                url = issue.getPortraitThumbnailImageUrl();
            }
        }

        return url;
    }

    /**
     * Mirror of the landscape method: portrait sources first, then the landscape prefix and URL.
     */
    public static String getPtCurrentReadingImageUrl(Issue issue) {
        String url = null;

        String ptImageAssetPrefix = issue.getPortraitThumbnailImageAssetsPrefix();
        if (ptImageAssetPrefix != null) {
            url = ptImageAssetPrefix + ImageSize.tb_pt_168 + ".jpg";
        } else {
            url = issue.getPortraitThumbnailImageUrl();
        }

        if (url == null) {
            String lnImageAssetPrefix = issue.getLandscapeThumbnailImageAssetsPrefix();
            if (lnImageAssetPrefix != null) {
                url = lnImageAssetPrefix + ImageSize.tb_ln_225 + ".jpg";
            } else {
                url = issue.getLandscapeThumbnailImageUrl();
            }
        }

        return url;
    }

    public static String getCurrentReadingImageUrl(Issue issue, PageOrientation pageOrientation) {
        // Only LANDSCAPE selects the landscape order; any other value, null included, falls to
        // portrait.
        if (pageOrientation == PageOrientation.LANDSCAPE) {
            return getLnCurrentReadingImageUrl(issue);
        } else {
            return getPtCurrentReadingImageUrl(issue);
        }
    }

}
