/*
 * Opens the ad's permission details URL in an external viewer when the bound view is clicked,
 * starting the activity from the compliance info's context.
 */
package com.tapsdk.tapad;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.tapsdk.tapad.group.config.DirichletAdInfo;
import com.tapsdk.tapad.group.views.DirichletComplianceInfo;

/**
 * 权限详情链接点击监听器
 */
public final class PermissionLinkClickListener implements View.OnClickListener {

    public final DirichletComplianceInfo complianceInfo;
    public final DirichletAdInfo adInfo;

    public PermissionLinkClickListener(DirichletComplianceInfo complianceInfo, DirichletAdInfo adInfo) {
        this.complianceInfo = complianceInfo;
        this.adInfo = adInfo;
    }

    @Override
    public final void onClick(View v) {
        String url = this.adInfo.getPermissionUrl();
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The flag is needed when the context is not an Activity; any failure, such as an
            // unparsable URL or no app to handle it, is only printed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            complianceInfo.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
