/*
 * The offer wall screen: lists the advertisers MetaOfferWallManager returns, one page at a time,
 * each row with the advertiser's name and total reward, and opens AdvertiserDetailActivity on a
 * tap. When a request fails before anything is listed, a failure text replaces the list.
 */
package com.app.meta.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.meta.sdk.R;
import com.app.meta.sdk.api.offerwall.MetaAdvertiser;
import com.app.meta.sdk.api.offerwall.MetaOfferWall;
import com.app.meta.sdk.api.offerwall.MetaOfferWallManager;
import com.app.meta.sdk.internal.util.AppLogger;
import com.app.meta.sdk.ui.detail.AdvertiserDetailActivity;

import java.util.ArrayList;

/**
 * The fields are shared between requestPage's callbacks and the adapter, which reads the list
 * directly, so row positions equal list indices.
 */
public class OfferWallActivity extends AppCompatActivity {

    /**
     * Each request asks for 20 advertisers, and hasMore is worked out from this size.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Only ever grows, with pages appended in arrival order.
     */
    private final ArrayList<MetaAdvertiser> advertisers = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView failedText;
    /**
     * Pages are numbered from 0; the next one is asked for when the last row is shown.
     */
    private int nextPage;
    /**
     * Starts true so the first last-row bind can ask for page 1; it turns false once the total is
     * reached or after any failure, which stops all further paging.
     */
    private boolean hasMore = true;
    /**
     * Guards against a second request while one is pending, since the last row can bind several
     * times while a page is loading.
     */
    private boolean loading;

    public static void start(Context context) {
        Intent intent = new Intent(context, OfferWallActivity.class);
        // A context that is not an activity has no task to start the screen in.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meta_sdk_activity_offer_wall);
        failedText = findViewById(R.id.meta_sdk_offer_wall_textView_failed);
        recyclerView = findViewById(R.id.meta_sdk_offer_wall_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AdvertiserAdapter());
        // Only page 0 is asked for here; every later page is triggered by binding the last row.
        requestPage();
    }

    /**
     * The category is empty, so the wall holds advertisers of every status.
     */
    private void requestPage() {
        // Set before the call so that binds during the request do not start another one.
        loading = true;
        MetaOfferWallManager.getInstance().requestOfferWall(this, "", nextPage, PAGE_SIZE,
                new MetaOfferWallManager.RequestOfferWallListener() {
                    @Override
                    public void onSuccess(MetaOfferWall wall) {
                        loading = false;
                        nextPage++;
                        // For a total of 45: after page 0, 1 * 20 < 45 is true; after page 2, 3 *
                        // 20 < 45 is false. For a total of 40, the second page gives 40 < 40,
                        // which is false.
                        hasMore = nextPage * PAGE_SIZE < wall.getTotalCount();
                        // The old size is taken before appending so that only the new rows are
                        // announced; an empty page inserts zero rows.
                        int start = advertisers.size();
                        advertisers.addAll(wall.getAdvertiserList());
                        recyclerView.getAdapter().notifyItemRangeInserted(start, advertisers.size() - start);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        AppLogger.log("OfferWallActivity", "requestOfferWall onFail, code: " + code + ", msg: " + msg);
                        loading = false;
                        // Any failure ends paging for this screen, since this class has no path
                        // that sets hasMore back to true.
                        hasMore = false;
                        // The failure text replaces the list only when no row was shown; a failed
                        // later page keeps the rows already listed.
                        if (advertisers.isEmpty()) {
                            recyclerView.setVisibility(View.GONE);
                            failedText.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private class AdvertiserAdapter extends RecyclerView.Adapter<AdvertiserHolder> {

        @NonNull
        @Override
        public AdvertiserHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AdvertiserHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.meta_sdk_viewholder_advertiser, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull AdvertiserHolder holder, int position) {
            // Kept final so the click listener opens the advertiser of this binding, not of
            // whatever row the holder shows later.
            final MetaAdvertiser advertiser = advertisers.get(position);
            holder.nameText.setText(advertiser.getName());
            holder.rewardText.setText(getString(R.string.meta_sdk_offer_wall_reward, advertiser.getTotalAssetAmountString()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OfferWallActivity.this, AdvertiserDetailActivity.class);
                    // The detail screen reads this extra with getSerializableExtra, so this call
                    // relies on MetaAdvertiser being Serializable.
                    intent.putExtra("advertiser", advertiser);
                    startActivity(intent);
                }
            });
            // The manager reports each advertiser of a response once, however often its row binds.
            MetaOfferWallManager.getInstance().trackAdvertiserShow(OfferWallActivity.this, advertiser, (ViewGroup) holder.itemView);
            // With 20 rows listed, binding position 19 asks for page 1, but only when more
            // advertisers exist and no request is pending.
            if (position == advertisers.size() - 1 && hasMore && !loading) {
                requestPage();
            }
        }

        @Override
        public int getItemCount() {
            return advertisers.size();
        }
    }

    /**
     * Looks up the two text views once per inflated row, so rebinding does not search the view
     * tree again.
     */
    private static class AdvertiserHolder extends RecyclerView.ViewHolder {
        private final TextView nameText;
        private final TextView rewardText;

        private AdvertiserHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.meta_sdk_advertiser_textView_name);
            rewardText = itemView.findViewById(R.id.meta_sdk_advertiser_textView_reward);
        }
    }
}
