/*
 * Shows a full-screen page while an app install runs: a looping carousel of guide pages and a
 * progress bar fed by InstallChecker. onResume starts a 5-second auto-scroll and a one-second
 * timer that asks InstallChecker for the target package's status. The checker reports back through
 * the listener set in registerListeners, which updates the bar, stops polling on completion, or
 * closes the page on an unknown error. A separate install callback on GPDownloadReceiver closes
 * the page when a package is reported installed, first starting the advertiser if it is the
 * target. onDestroy clears both listeners and the timer.
 */
package com.app.meta.sdk.core.meta.installprogress;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.app.meta.sdk.R;
import com.app.meta.sdk.internal.util.AppLogger;
import com.app.meta.sdk.api.offerwall.MetaAdvertiser;
import com.app.meta.sdk.api.offerwall.MetaOfferWallManager;
import com.app.meta.sdk.core.meta.install.GPDownloadReceiver;

import java.util.Timer;
import java.util.TimerTask;

public class InstallingProgressActivity extends AppCompatActivity {

    /**
     * False while the user drags the pager, so the auto-scroll task skips advancing; the idle
     * scroll state sets it back to true.
     */
    private boolean autoScroll = true;

    /**
     * Bound to the main looper so autoScrollTask touches the ViewPager2 on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Advances one page every 5000 ms and reposts itself even when autoScroll is false, so the
     * loop keeps ticking until onPause removes it. Example: on page 5 it moves to 6, the
     * duplicated first page, and the idle callback then jumps to 1.
     */
    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (autoScroll) {
                currentPage = viewPager.getCurrentItem();
                currentPage++;
                viewPager.setCurrentItem(currentPage);
            }
            handler.postDelayed(this, 5000);
        }
    };


    private ViewPager2 viewPager;
    private GuideAdapter adapter;
    private ImageView backButton;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Index into the seven-item adapter; 0 and 6 are the duplicate edge pages, 1 to 5 the real
     * ones.
     */
    private int currentPage;
    private Timer refreshTimer;
    private MetaAdvertiser advertiser;
    /**
     * Set by onComplete on the timer thread; onResume reads it to close the page when the user
     * returns after the install ended.
     */
    private boolean installFinished;
    private GPDownloadReceiver.InstallCallback downloadListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meta_sdk_activity_installing_page);
        // Polling and the install callback call getPackageName on this without a null check, so
        // the extra must be present.
        advertiser = (MetaAdvertiser) getIntent().getSerializableExtra("advertiser");
        initViews();
        initViewPager();
        registerListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        installFinished = false;
        stopTimer();
        // Clearing these stops the singleton checker and the static receiver listener from calling
        // into this destroyed activity.
        InstallChecker.getInstance().clearListener();
        GPDownloadReceiver.setInstallListener(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the auto-scroll is stopped here; the polling timer keeps running while paused.
        handler.removeCallbacks(autoScrollTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the page if the install completed while it was in the background.
        if (installFinished) {
            finish();
        }
        // Each resume reposts the scroll task and adds another one-second poll task to the shared
        // timer.
        handler.postDelayed(autoScrollTask, 5000);
        startInstallPolling();
    }

    private void registerListeners() {
        InstallProgressListener progressListener = new InstallProgressListener() {
            @Override
            public void onFailed(int errorCode, String message) {
                AppLogger.log("InstallingProgressActivity", "onFailed, message: " + message);
                // Only errorCode 1, raised when checkInstallStatus throws, closes the page; code
                // 2, no session found, is just logged.
                if (errorCode == 1) {
                    finish();
                }
            }

            @Override
            public void onProgress(int progress) {
                AppLogger.log("InstallingProgressActivity", "current progress: " + progress);
                // Session progress 1.0 maps to 100; anything higher is capped so the bar and text
                // never pass the bar's max.
                if (progress >= 100) {
                    progress = 100;
                }
                int finalProgress = progress;
                // onProgress is called from the Timer thread, so view updates are posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(finalProgress);
                        String progressMessage = getResources().getString(R.string.meta_sdk_installing_page_load_progress, finalProgress);
                        progressText.setText(progressMessage);
                    }
                });
            }

            @Override
            public void onComplete() {
                AppLogger.log("InstallingProgressActivity", "onComplete");
                // Runs on the timer thread and only records the flag and stops polling; the page
                // closes through the install callback or on the next onResume.
                installFinished = true;
                stopTimer();
            }
        };

        GPDownloadReceiver.setInstallListener(downloadListener = new GPDownloadReceiver.InstallCallback() {
            @Override
            public void onAppInstalled(final String packageName) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 安装完成
                        if (packageName.equals(advertiser.getPackageName())) {
                            AppLogger.log("InstallingProgressActivity", "Target app is installed");
                            MetaOfferWallManager.getInstance().startAdvertiser(InstallingProgressActivity.this, advertiser);
                        }
                        // Finishes for any installed package, not only the advertiser's.
                        finish();
                    }
                });
            }
        });

        InstallChecker.getInstance().setListener(progressListener);
    }

    private void initViewPager() {
        viewPager = findViewById(R.id.meta_sdk_installing_page_viewPager);

        // ViewPager2's first child is its internal RecyclerView; turning off its overscroll
        // removes the edge glow.
        View innerView = viewPager.getChildAt(0);
        if (innerView instanceof RecyclerView) {
            ((RecyclerView) innerView).setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        adapter = new GuideAdapter(this);
        viewPager.setAdapter(adapter);
        // Starts on the first real page so a duplicate exists on the left to swipe into.
        currentPage = 1;
        viewPager.setCurrentItem(currentPage);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    autoScroll = false;
                } else if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    autoScroll = true;
                    // Jump from the duplicated edge pages to their real counterparts to loop endlessly
                    if (currentPage == 0) {
                        // Example: swiping left from page 1 lands on 0, which shows image 5;
                        // without animation it is swapped for index 5, which shows the same image.
                        viewPager.setCurrentItem(5, false);
                    } else if (currentPage == 6) {
                        viewPager.setCurrentItem(1, false);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPage in step so the idle check and the auto-scroll use the latest
                // position.
                currentPage = position;
            }
        });

    }

    /**
     * Serves seven pages from two parallel arrays; the item count comes from descriptions, so
     * iconIds must stay the same length.
     */
    private static class GuideAdapter extends RecyclerView.Adapter<GuideAdapter.GuideViewHolder> {

        // First and last entries duplicate the opposite ends so the pager can loop
        private final int[] iconIds = {
                R.drawable.meta_sdk_installing_page_5,
                R.drawable.meta_sdk_installing_page_1,
                R.drawable.meta_sdk_installing_page_2,
                R.drawable.meta_sdk_installing_page_3,
                R.drawable.meta_sdk_installing_page_4,
                R.drawable.meta_sdk_installing_page_5,
                R.drawable.meta_sdk_installing_page_1};

        private final String[] descriptions;


        private GuideAdapter(Context context) {
            // Mirrors iconIds order: desc5, desc1 to desc5, desc1; three entries are formatted
            // with the app name.
            descriptions = new String[]{
                    context.getString(R.string.meta_sdk_installing_page_guide_desc5),
                    context.getString(R.string.meta_sdk_installing_page_guide_desc1, context.getString(R.string.app_name)),
                    context.getString(R.string.meta_sdk_installing_page_guide_desc2, context.getString(R.string.app_name)),
                    context.getString(R.string.meta_sdk_installing_page_guide_desc3, context.getString(R.string.app_name)),
                    context.getString(R.string.meta_sdk_installing_page_guide_desc4),
                    context.getString(R.string.meta_sdk_installing_page_guide_desc5),
                    context.getString(R.string.meta_sdk_installing_page_guide_desc1, context.getString(R.string.app_name))
            };
        }

        @NonNull
        @Override
        public GuideViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.meta_sdk_viewholder_installing_page, parent, false);
            return new GuideViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull GuideViewHolder holder, int position) {
            // position indexes both arrays directly, relying on their equal length.
            holder.bind(descriptions[position], iconIds[position]);
        }

        @Override
        public int getItemCount() {
            return descriptions.length;
        }

        private static class GuideViewHolder extends RecyclerView.ViewHolder {
            private final TextView descText;
            private final ImageView iconView;

            /**
             * Any failure while setting the text or image is caught and printed, leaving the page
             * partly filled.
             */
            public void bind(String desc, int iconResId) {
                try {
                    descText.setText(desc);
                    iconView.setImageResource(iconResId);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }

            private GuideViewHolder(@NonNull View itemView) {
                super(itemView);
                descText = itemView.findViewById(R.id.textView_desc);
                iconView = itemView.findViewById(R.id.imageView_icon);
            }
        }
    }

    /**
     * Created lazily because stopTimer nulls it; a cancelled Timer cannot take new tasks, so the
     * next resume needs a fresh one.
     */
    private synchronized void startInstallPolling() {
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread; results come back through the listener
                // callbacks.
                InstallChecker.getInstance().checkInstallStatus(InstallingProgressActivity.this, advertiser.getPackageName());
            }
        };

        // First check after 1 s, then every second until the timer is cancelled.
        refreshTimer.schedule(timerTask, 1000, 1000);
    }

    private void initViews() {
        backButton = findViewById(R.id.meta_sdk_installing_page_imageView_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressBar = findViewById(R.id.meta_sdk_installing_page_progressBar);
        // Matches the 0–100 percent that onProgress delivers.
        progressBar.setMax(100);

        progressText = findViewById(R.id.meta_sdk_installing_page_textView_currentProgress);
    }

    private synchronized void stopTimer() {
        if (refreshTimer != null) {
            // Cancelling discards every task scheduled on this timer, including those added by
            // repeated resumes.
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }
}
