/*
 * Backs the support screen: it shows the app version and binds each button to an action such as
 * opening a web page, an email chooser, another activity, or a bottom sheet. The source picker,
 * app information and changelog sheets all go through the single bottomSheet field, which each new
 * sheet overwrites, so onPause and onDestroy dismiss only the latest one. The source picker reads
 * and writes the chosen source index in the shared ABCache instance taken in the constructor. The
 * app information sheet has two levels: a tap on its first list refills the shared item list and
 * header and opens a second sheet.
 */
package com.galrotia.animeboya.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.activities.BaseActivity;
import com.galrotia.animeboya.activities.DownloadActivity;
import com.galrotia.animeboya.activities.SettingsActivity;
import com.galrotia.animeboya.activities._MainActivity;
import com.galrotia.animeboya.models.bottomsheet.BottomSheetItem;
import com.galrotia.animeboya.models.bottomsheet.OnItemClickListener;
import com.galrotia.animeboya.utils.storage.ABCache;
import com.galrotia.updatechecker.UpdateUtil;

import java.util.ArrayList;

public class SupportFragment extends Fragment
{
    /**
     * Most recently shown sheet; every sheet-opening method and the app information click handler
     * reassign it.
     */
    private BottomSheet bottomSheet;
    /**
     * Header for the next app information sheet; it is replaced before each second-level sheet is
     * built.
     */
    private BottomSheetItem header;
    private ABCache cache;

    public SupportFragment() {
        cache = ABCache.getInstance();
    }

    /**
     * Puts text on the system clipboard as a plain-text clip labelled with identifier, then toasts
     * the copied text; it needs getActivity() to be non-null, so it works only while the fragment
     * is attached.
     */
    private void copyToClipBoard(String text, String identifier) {
        ClipboardManager manager = (ClipboardManager) getActivity()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = ClipData.newPlainText(identifier, text);
        manager.setPrimaryClip(data);
        BaseActivity.showToast(text + " copied");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView buildVer = view.findViewById(R.id.build_ver);
        // The version label comes from UpdateUtil, using the fragment's context.
        buildVer.setText(UpdateUtil.getVersionName(getContext()));
        Button donateBtn = view.findViewById(R.id.donate_btn);
        donateBtn.setOnClickListener(v -> openDonatePage(v));
        Button appInfo = view.findViewById(R.id.app_info);
        appInfo.setOnClickListener(v -> handleAppInfoClick(v));
        Button changeLog = view.findViewById(R.id.change_log_btn);
        changeLog.setOnClickListener(v -> handleChangeLogClick(v));
        Button feedback = view.findViewById(R.id.feedback);
        feedback.setOnClickListener(v -> handleFeedbackClick(v));
        Button update = view.findViewById(R.id.check_for_update_btn);
        update.setOnClickListener(v -> handleCheckUpdateClick(v));
        Button settings = view.findViewById(R.id.settings);
        settings.setOnClickListener(v -> handleSettingsClick(v));
        Button download = view.findViewById(R.id.download_btn);
        download.setOnClickListener(v -> handleDownloadClick(v));
        Button source = view.findViewById(R.id.sources);
        source.setOnClickListener(v -> handleSourcesClick(v));
        // All five social buttons share one handler, which picks the page from the clicked view's
        // id.
        view.findViewById(R.id.github_btn).setOnClickListener(v -> socialButtons(v));
        view.findViewById(R.id.reddit_btn).setOnClickListener(v -> socialButtons(v));
        view.findViewById(R.id.discord_btn).setOnClickListener(v -> socialButtons(v));
        view.findViewById(R.id.insta_btn).setOnClickListener(v -> socialButtons(v));
        view.findViewById(R.id.fb_btn).setOnClickListener(v -> socialButtons(v));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_support, container, false);
    }

    @Override
    public void onDestroy() {
        // Closing the sheet here and in onPause keeps it from outliving the screen; only the sheet
        // currently held in the field is closed.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
        super.onPause();
    }

    private void initSourceList() {
        // The current source index is read once and captured by the listener, so a tap is compared
        // with the value from when the sheet opened.
        int selected = cache.getSource();
        ArrayList<BottomSheetItem> items = new ArrayList<>();
        // One item per entry of the sources string array; an item's position is the index stored
        // in the cache.
        for (String item : getResources().getStringArray(R.array.sources)) {
            items.add(new BottomSheetItem(item));
        }

        OnItemClickListener listener = new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Tapping the source that is already chosen skips the cache write.
                if (selected != position) {
                    cache.setSource(position);
                }
            }

            @Override
            public void onDismiss() {
            }
        };

        // setSelectedIndex marks the cached source, and the header drawable comes from the
        // activity, so the fragment must be attached.
        bottomSheet = new BottomSheet.Builder(items, listener)
                .setHeader(new BottomSheetItem(getActivity().getDrawable(R.drawable.ic_infinity), "Select Source"))
                .setAutoClose(true)
                .setSelectedIndex(selected)
                .build();

        bottomSheet.show(getChildFragmentManager(), "source");

    }

    public void socialButtons(View view) {
        String link;
        // Each listed id maps to its own page; any other id, which here is the insta button, falls
        // through to the default link.
        switch (view.getId()) {
            case R.id.discord_btn:
                link = "https://discord.gg/example";
                break;
            case R.id.reddit_btn:
                link = "https://reddit.com/r/exampleapp";
                break;
            case R.id.fb_btn:
                link = "https://facebook.com/exampleapp";
                break;
            case R.id.github_btn:
                link = "https://github.com/exampledev/exampleapp";
                break;
            default:
                link = "https://instagram.com/exampleapp";
                break;
        }
        BaseActivity.launchBrowser(link);
    }

    /**
     * Ignores its view argument and uses no fragment state, so it can be static.
     */
    private static void openDonatePage(View view) {
        BaseActivity.launchBrowser("https://www.buymeacoffee.com/exampledev");
    }

    private void openAppInfo() {
        // The first-level list has three rows, and their positions 0, 1 and 2 choose the branch in
        // the click handler below.
        ArrayList<BottomSheetItem> items = new ArrayList<>();
        items.add(new BottomSheetItem(R.drawable.ic_baseline_info_24, "About"));
        items.add(new BottomSheetItem(R.drawable.ic_baseline_info_24, "Disclaimer"));
        items.add(new BottomSheetItem(R.drawable.ic_baseline_info_24, "Privacy Policy"));

        header = new BottomSheetItem("App Information");

        OnItemClickListener listener = new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Any position other than 0 or 1 falls into the privacy branch, so li is always
                // set before the second sheet is built.
                OnItemClickListener li = null;
                if (position == 0) {
                    header = new BottomSheetItem(R.mipmap.ic_launcher_round, "Anime Boya");
                    // The same items list the first sheet was built with is cleared and refilled
                    // here, and bottomSheet is then pointed at the new sheet.
                    items.clear();
                    // Rows are the version, the description, one row per members entry, then a
                    // thank-you line; tapping any row toasts its title.
                    items.add(new BottomSheetItem(UpdateUtil.getVersionName(getContext())));
                    items.add(new BottomSheetItem(getString(R.string.app_description)));
                    for (String item : getResources().getStringArray(R.array.members)) {
                        items.add(new BottomSheetItem(item));
                    }
                    items.add(new BottomSheetItem("Thank You for using Anime Boya"));
                    li = new OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            BaseActivity.showToast(items.get(position).getTitle());
                        }

                        @Override
                        public void onDismiss() {

                        }
                    };
                } else if (position == 1) {
                    header = new BottomSheetItem("Disclaimer/Copyright");
                    items.clear();
                    items.add(new BottomSheetItem(getString(R.string.legal)));
                    items.add(new BottomSheetItem(" (Wiki) Read more about Fair Use Policy"));
                    li = new OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // Only row 1, the fair-use link, reacts: it opens the wiki page and
                            // dismisses this sheet, while the legal text at row 0 ignores taps.
                            if (position == 1) {
                                BaseActivity.launchBrowser("https://en.wikipedia.org/wiki/Fair_use");
                                bottomSheet.dismiss();
                            }
                        }

                        @Override
                        public void onDismiss() {

                        }
                    };
                } else {
                    header = new BottomSheetItem("Privacy Policy");
                    items.clear();
                    items.add(new BottomSheetItem(getString(R.string.r_w_permission)));
                    items.add(new BottomSheetItem(getString(R.string.install_permission)));
                    items.add(new BottomSheetItem(getString(R.string.wake_lock_permission)));
                    items.add(new BottomSheetItem(getString(R.string.ad_consent)));
                    items.add(new BottomSheetItem(getString(R.string.view_privacy_policy)));
                    li = new OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // Rows 1 and 4 open the privacy policy page and close the sheet, and
                            // rows 0, 2 and 3 do nothing; for example, tapping the fifth row
                            // (position 4) launches the browser.
                            if (position == 4 || position == 1) {
                                BaseActivity.launchBrowser("https://exampleapp.example/privacy.html");
                                bottomSheet.dismiss();
                            }
                        }

                        @Override
                        public void onDismiss() {

                        }
                    };
                }

                // The second sheet hides the default item icon and, unlike the first, does not set
                // auto-close.
                bottomSheet = new BottomSheet.Builder(items, li)
                        .setHeader(header)
                        .hideDefaultIcon()
                        .build();

                bottomSheet.show(getChildFragmentManager(), "About");
            }

            @Override
            public void onDismiss() {
            }
        };

        bottomSheet = new BottomSheet.Builder(items, listener)
                .setHeader(header)
                .setAutoClose(true)
                .build();

        bottomSheet.show(getChildFragmentManager(), "AboutApp");
    }

    private void openChangeLog() {
        // The changelog is an HTML page bundled in the app's assets, shown in a WebView inside a
        // full-width, content-height LinearLayout that the sheet displays as custom content.
        header = new BottomSheetItem(R.drawable.ic_baseline_change_history_24, "ChangeLog");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        LinearLayout layout = new LinearLayout(getContext());
        layout.setLayoutParams(layoutParams);

        WebView webView = new WebView(getContext());

        webView.loadUrl("file:///android_asset/changelog.html");

        layout.addView(webView);

        bottomSheet = new BottomSheet.Builder(layout)
                .setHeader(header)
                .build();
        bottomSheet.show(getChildFragmentManager(), "Changelog");
    }

    private void sendEmail() {
        // ACTION_SENDTO with a mailto URI limits the handlers to email apps, and the chooser lets
        // the user pick one; the subject and body are prefilled placeholder text.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "developer@mail.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
        intent.putExtra(Intent.EXTRA_TEXT, "Your message");
        startActivity(Intent.createChooser(intent, "Contact us via email"));
    }

    private void handleAppInfoClick(View view) {
        openAppInfo();
    }

    private void handleChangeLogClick(View view) {
        openChangeLog();
    }

    private void handleFeedbackClick(View view) {
        sendEmail();
    }

    private void handleCheckUpdateClick(View view) {
        // Starts _MainActivity, then finishes the host activity if it is still attached.
        BaseActivity.showToast("Checking for updates");
        startActivity(new Intent(getActivity(), _MainActivity.class));
        if (getActivity() != null)
            getActivity().finish();
    }

    private void handleSettingsClick(View view) {
        // Settings and downloads each open as a separate activity on top of the host.
        getActivity().startActivity(new Intent(getActivity(), SettingsActivity.class));
    }

    private void handleDownloadClick(View view) {
        getActivity().startActivity(new Intent(getActivity(), DownloadActivity.class));
    }

    private void handleSourcesClick(View view) {
        initSourceList();
    }

}
