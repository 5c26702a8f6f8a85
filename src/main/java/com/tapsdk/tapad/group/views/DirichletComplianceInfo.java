/*
 * Builds a one-line bar of three text views in its constructor. A weighted app label takes the
 * width the two links leave, followed by the permission link and then the privacy link, which
 * link() adds in that order. A tap on the permission link goes to PermissionLinkClickListener with
 * this view and the ad info; a tap on the privacy link starts a VIEW intent on privacyUrl. text()
 * gives every child the same color and size, and link() adds an id, an underline and left padding.
 */
package com.tapsdk.tapad.group.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tapsdk.tapad.PermissionLinkClickListener;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.group.config.DirichletAdInfo;

/**
 * The compliance info of the app a download ad advertises, in one line: its name, version and
 * developer, then the links to its permissions (PermissionLinkClickListener) and its privacy
 * policy, which open in the browser.
 */
public class DirichletComplianceInfo extends LinearLayout {
    /** Light, for the page's dark background. */
    public static final int TEXT_COLOR = 0xCCFFFFFF;

    public DirichletComplianceInfo(Context context, DirichletAdInfo adInfo) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 6 dp in pixels, truncated: at density 2.75 it is 16.5, cast to 16. It serves as the top
        // padding here and as the gap before each link.
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, 0);

        TextView app = text(context.getString(R.string.dirichlet_compliance_app, adInfo.appName, adInfo.appVersion, adInfo.developerName));
        app.setSingleLine(true);
        // Width 0 with weight 1 gives the label only the space left after the links are measured,
        // so a long name is cut on its single line instead of pushing the links out.
        addView(app, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        TextView permission = link(R.id.dirichlet_compliance_permission, R.string.dirichlet_compliance_permission, padding);
        permission.setOnClickListener(new PermissionLinkClickListener(this, adInfo));
        TextView privacy = link(R.id.dirichlet_compliance_privacy, R.string.dirichlet_compliance_privacy, padding);
        privacy.setOnClickListener(v -> {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.privacyUrl));
                // Starting an activity from a context that is not an Activity requires the
                // new-task flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private TextView text(CharSequence value) {
        TextView view = new TextView(getContext());
        view.setText(value);
        view.setTextColor(TEXT_COLOR);
        // The size is in sp, the unit setTextSize uses by default.
        view.setTextSize(11);
        return view;
    }

    private TextView link(int id, int label, int padding) {
        TextView view = text(getContext().getString(label));
        view.setId(id);
        // The OR keeps the paint's existing flags and adds only the underline.
        view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        view.setPadding(padding, 0, 0, 0);
        // The view is added here, so the order of the link() calls in the constructor fixes the
        // order of the links.
        addView(view);
        return view;
    }
}
