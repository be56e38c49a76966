/*
 * One advertiser's screen, for the MetaAdvertiser in the "advertiser" extra: its name, description
 * and offers with reward and status, and a start button. A use-time offer needs usage access, so
 * while that is missing the button opens the settings page first and this screen comes back once
 * access is granted.
 */
package com.app.meta.sdk.ui.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.meta.sdk.R;
import com.app.meta.sdk.api.offerwall.MetaAdvertiser;
import com.app.meta.sdk.api.offerwall.MetaOffer;
import com.app.meta.sdk.api.offerwall.MetaOfferWallManager;
import com.app.meta.sdk.permission.PermissionChecker;
import com.app.meta.sdk.permission.PermissionHelper;

import java.util.ArrayList;

public class AdvertiserDetailActivity extends AppCompatActivity {

    private MetaAdvertiser advertiser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meta_sdk_activity_advertiser_detail);
        advertiser = (MetaAdvertiser) getIntent().getSerializableExtra("advertiser");

        ((TextView) findViewById(R.id.meta_sdk_advertiser_detail_textView_name)).setText(advertiser.getName());
        ((TextView) findViewById(R.id.meta_sdk_advertiser_detail_textView_desc)).setText(advertiser.getDescription());

        // The install offer, when there is one, comes first, then the others in server order.
        ArrayList<MetaOffer> offers = advertiser.getOfferList();
        if (advertiser.getInstallOffer() != null) {
            offers.add(0, advertiser.getInstallOffer());
        }
        LinearLayout offerList = findViewById(R.id.meta_sdk_advertiser_detail_offers);
        for (MetaOffer offer : offers) {
            TextView offerText = new TextView(this);
            offerText.setText(getString(R.string.meta_sdk_advertiser_detail_offer,
                    offer.getName(), offer.getAssetAmountString(), offer.getStatus()));
            offerList.addView(offerText);
        }

        findViewById(R.id.meta_sdk_advertiser_detail_button_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
    }

    private void start() {
        MetaOffer activeOffer = advertiser.getActiveOffer();
        if (activeOffer != null && activeOffer.isUseTimeCategory()
                && !PermissionChecker.isUsageAccessGranted(this)) {
            PermissionHelper.instance.gotoPermissionPageForAdvertiser(this, PermissionChecker.TYPE_USAGE_ACCESS, advertiser);
        } else {
            MetaOfferWallManager.getInstance().startAdvertiser(this, advertiser);
        }
    }
}
