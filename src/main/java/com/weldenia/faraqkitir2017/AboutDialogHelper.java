package com.weldenia.faraqkitir2017;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogHelper {
    static AlertDialog createAboutDialog(final Context activity) {
        // The title resource is a format string whose argument is the app name, read from a second
        // string resource.
        String AdTitle = activity.getString(R.string.about_dialog_title, activity.getString(R.string.app_name));
        // The same themed context is used both to inflate the view and to create the builder
        // below, so the layout and the dialog frame share the AboutDialog style.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(activity, R.style.AboutDialog);
        View view = View.inflate(themedContext, R.layout.about_dialog, null);
        TextView appVersion = (TextView) view.findViewById(R.id.app_version);
        if (appVersion != null) {
            // The version line goes through Html.fromHtml so that markup in the format resource is
            // rendered; on lookup failure the argument is an empty string.
            appVersion.setText(Html.fromHtml(activity.getString(R.string.about_dialog_app_version, getAppVersion(activity))));
        }
        TextView appDeveloper = (TextView) view.findViewById(R.id.app_developer);
        if (appDeveloper != null) {
            // The name is wrapped in bold tags before formatting, and fromHtml turns them into
            // bold styling. The view is then made visible explicitly.
            appDeveloper.setText(Html.fromHtml(activity.getString(R.string.about_dialog_developed_by, "<b>" + "Example Developer" + "</b>")));
            appDeveloper.setVisibility(View.VISIBLE);
        }
        TextView buildVersion = (TextView) view.findViewById(R.id.build_version);
        if (buildVersion != null) {
            // The build string is a fixed literal, not read from the package manager, so it can
            // differ from the version name shown above it.
            buildVersion.setText(activity.getString(R.string.about_dialog_build_version, "4.6.2/" + "336"));
        }
        TextView copyright = (TextView) view.findViewById(R.id.copyright);
        if (copyright != null) {
            copyright.setText(activity.getString(R.string.about_dialog_copyright, "2016"));
        }

        // separator
        View separator = view.findViewById(R.id.about_separator);
        // The separator is forced visible, while the credit, logo, banner, custom text and
        // analytics notice below are all forced gone.
        if (separator != null) {
            separator.setVisibility(View.VISIBLE);
        }

        // builder credit
        View andromoCredit = view.findViewById(R.id.about_andromo);
        if (andromoCredit != null) {
            andromoCredit.setVisibility(View.GONE);
        }
        View logo = view.findViewById(R.id.andromo_logo);
        if (logo != null) {
            logo.setVisibility(View.GONE);
        }

        View banner = view.findViewById(R.id.andromo_banner);
        if (banner != null) {
            banner.setVisibility(View.GONE);
        }

        // custom text
        TextView customText = (TextView) view.findViewById(R.id.custom_text);
        if (customText != null) {
            customText.setVisibility(View.GONE);
        }

        // Analytics
        AnalyticsHelper.isEnabled();
        View analytics = view.findViewById(R.id.analytics_notice);
        if (analytics != null) {
            analytics.setVisibility(View.GONE);
        }

        // A null listener on the OK button still dismisses the dialog, because AlertDialog buttons
        // close it by default.
        return new AlertDialog.Builder(themedContext)
                .setTitle(AdTitle)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(R.drawable.ic_launcher_icon)
                .create();
    }

    /**
     * Returns the package's versionName. A NameNotFoundException is swallowed, so the caller then
     * gets the initial empty string.
     */
    private static String getAppVersion(Context activity) {
        String appVersion = "";
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appVersion;
    }
}
