/*
 * Filters a caller's list of share targets down to those whose app package is among the resolved
 * activities, shows them as rows of a chooser dialog, and sends the picked target's subject and
 * text in an ACTION_SEND intent limited to the matched package. The constructor fills two lists,
 * targets and packages, that stay the same length and index-aligned. getView, getItem and the
 * dialog's click handler all read them by position, so a dialog row's index picks the entry at
 * that index in both lists. When nothing matched, shareContent only shows a toast.
 */
package com.privono.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privono.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The fixed share targets of UserProfileActivity whose app is installed (one of the ACTION_SEND
 * text/plain activities given). shareContent() lists them in a dialog and sends the picked one's
 * text to that app.
 */
class ShareListAdapter extends BaseAdapter {
    private final Context context;
    private final List<UserProfileActivity.ShareContainer> targets = new ArrayList<UserProfileActivity.ShareContainer>();
    /**
     * Holds the resolved package chosen for the target at the same index in targets; the contains
     * check on it lets each installed package be claimed by one target at most.
     */
    private final List<String> packages = new ArrayList<String>();

    ShareListAdapter(Context context, ArrayList<UserProfileActivity.ShareContainer> list, List<ResolveInfo> resInfo) {
        this.context = context;
        // The targets are copied: the caller clears its list once the adapter is built.
        for (UserProfileActivity.ShareContainer target : list) {
            // The first unclaimed resolved package that matches wins, and break stops the search,
            // so each target appears at most once and in the order of list. Because && binds
            // tighter than ||, a package matches on exact equality, or on the "title." prefix when
            // it is not itself some target's exact title. Example: with titles "a.b" and "a.b.c"
            // and "a.b.c" installed, target "a.b" skips it as a prefix match, and target "a.b.c"
            // then takes it exactly.
            for (ResolveInfo info : resInfo) {
                String pkg = info.activityInfo.packageName;
                if (!packages.contains(pkg) && (pkg.equals(target.packageTitle)
                        || pkg.startsWith(target.packageTitle + ".") && !isTargetPackage(list, pkg))) {
                    targets.add(target);
                    packages.add(pkg);
                    break;
                }
            }
        }
    }

    // "com.facebook" stands for the Facebook app, but not for Messenger, which is a target itself
    private static boolean isTargetPackage(List<UserProfileActivity.ShareContainer> list, String pkg) {
        // Exact string equality only, scanned over the whole list for every prefix candidate.
        for (UserProfileActivity.ShareContainer target : list) {
            if (target.packageTitle.equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    void shareContent() {
        if (targets.isEmpty()) {
            Toast.makeText(context, "No app to share with is installed", Toast.LENGTH_SHORT).show();
            return;
        }
        // setAdapter makes this adapter the dialog's list, so which is a row position and indexes
        // both lists.
        new AlertDialog.Builder(context).setTitle("Share via").setAdapter(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserProfileActivity.ShareContainer target = targets.get(which);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The intent goes to the matched installed package, not the title, so a prefix
                // match such as "title.sub" receives it directly.
                intent.setPackage(packages.get(which));
                intent.putExtra(Intent.EXTRA_SUBJECT, target.shareTitle);
                intent.putExtra(Intent.EXTRA_TEXT, target.shareContent);
                context.startActivity(intent);
            }
        }).show();
    }

    @Override
    public int getCount() {
        return targets.size();
    }

    @Override
    public Object getItem(int position) {
        return targets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row IDs are just positions; the lists never change after construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and both its icon and its name are rewritten each time, so no
        // stale row data shows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.share_list_item, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.share_app_icon)).setImageBitmap(targets.get(position).shareImage);
        ((TextView) convertView.findViewById(R.id.share_app_name)).setText(targets.get(position).displayTitle);
        return convertView;
    }
}
