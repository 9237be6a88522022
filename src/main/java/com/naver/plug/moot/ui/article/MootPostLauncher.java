package com.naver.plug.moot.ui.article;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.naver.glink.android.sdk.R;

/**
 * Opens a Moot post on the Moot web site, outside the app (in the browser): the post's page, or
 * its edit page, which this screen does not offer itself.
 */
public class MootPostLauncher {

    public static void launch(Activity activity, int loungeNo, int menuId, int articleId, boolean edit) {
        if (activity == null) {
            return;
        }
        String url = activity.getString(edit ? R.string.moot_post_edit_url : R.string.moot_post_url,
                loungeNo, menuId, articleId);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
