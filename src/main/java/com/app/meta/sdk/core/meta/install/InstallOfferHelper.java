/*
 * Tracks offers whose app the user is expected to install. insertIfNeeded records an advertiser's
 * package once, and checkInstallOffers, run after each package install, decides for every recorded
 * package now present whether the install counts. An install counts when store checking is off,
 * when its installer is in the market list, in test mode, or for offers whose ast marks an offline
 * store. Counted offers are deleted from storage, and every installed offer is reported to
 * OfferActionDispatcher with that verdict.
 */
package com.app.meta.sdk.core.meta.install;

import android.content.Context;

import com.app.meta.sdk.api.MetaSDK;
import com.app.meta.sdk.api.offerwall.MetaAdvertiser;
import com.app.meta.sdk.api.offerwall.MetaOffer;
import com.app.meta.sdk.offer.duration.AppSourceConfig;
import com.app.meta.sdk.offerwall.event.OfferActionDispatcher;
import com.app.meta.sdk.internal.util.PackageUtil;
import com.app.meta.sdk.internal.util.AppLogger;
import com.app.meta.sdk.executor.ThreadPoolFactory;

import java.util.List;

public class InstallOfferHelper {

    private final static InstallOfferHelper instance = new InstallOfferHelper();

    /**
     * Built when the class first loads; InstallOfferRepository.getInstance takes its context from
     * MetaSDK at that moment.
     */
    public InstallOfferRepository repository = InstallOfferRepository.getInstance();

    public static InstallOfferHelper getInstance() {
        return instance;
    }

    public List<InstallOffer> getInstallingOffers() {
        // Runs synchronously on the calling thread.
        return repository.getAll();
    }

    public void saveOffers(InstallOffer... offers) {
        // Returns at once, because the repository writes on its own thread.
        repository.insert(offers);
    }

    /**
     * 保存待安装的offer信息，已存在则不重复插入
     */
    public void insertIfNeeded(final MetaAdvertiser advertiser, final MetaOffer offer) {
        ThreadPoolFactory.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AppLogger.info("InstallOfferHelper", "insertAdvertiserIfNeed, advertiser: " + advertiser.getName());
                //检查是否存在，排除重复
                List<InstallOffer> storedOffers = getInstallingOffers();
                final InstallOffer offerToStore = new InstallOffer(offer.getId(), advertiser.getPackageName(), advertiser.getId(), advertiser.getEventTrackingUrlList(), advertiser.getRequestTrackingId(), advertiser.getAppStoreType());
                // contains relies on InstallOffer.equals, so that method decides what counts as
                // the same offer.
                if (storedOffers != null && !storedOffers.isEmpty() && storedOffers.contains(offerToStore)) {
                    AppLogger.debug("InstallOfferHelper", "has insert, don't insert again");
                    return;
                }
                AppLogger.info("InstallOfferHelper", "insert installingOffer: " + offerToStore);
                saveOffers(offerToStore);
            }
        });
    }


    /**
     * 检查待安装offer的安装状态
     */
    public static void checkInstallOffers(Context context) {
        AppLogger.info("InstallOfferHelper", "===== CheckInstallOfferStatus Start");
        long startTime = System.currentTimeMillis();
        // A fixed config with store checking enabled and a list of accepted installer package
        // names.
        AppSourceConfig appSourceConfig = AppSourceConfig.fromJson("{\n" +
                "  \"enable\": true,\n" +
                "  \"market_list\": [\n" +
                "    \"com.android.vending\",\n" +
                "    \"com.huawei.appmarket\",\n" +
                "    \"com.xiaomi.market\",\n" +
                "    \"com.xiaomi.mipicks\",\n" +
                "    \"com.oppo.market\",\n" +
                "    \"com.heytap.market\",\n" +
                "    \"com.vivo.appstore\",\n" +
                "    \"com.transsnet.store\"\n" +
                "  ]\n" +
                "}");
        // Read synchronously; the install receiver calls this from a pool thread.
        List<InstallOffer> offers = getInstance().getInstallingOffers();
        checkInstalled(context, offers, appSourceConfig);
        long time = System.currentTimeMillis() - startTime;
        AppLogger.info("InstallOfferHelper", "===== CheckInstallOfferStatus End, Time: " + time + "ms");
    }

    /**
     * 检测offer是否安装，状态变化
     */
    private static void checkInstalled(Context context, List<InstallOffer> offerList, AppSourceConfig appSourceConfig) {
        if (offerList == null || offerList.isEmpty()) {
            return;
        }
        for (InstallOffer offer : offerList) {
            try {
                String packageName = offer.packageName;
                boolean isInstalled = PackageUtil.isAppInstalled(context, packageName);
                if (isInstalled) {
                    AppLogger.info("InstallOfferHelper", "=== InstallOffer installed: " + packageName);

                    //检测是否去商店安装的判断，未启用商店校验时均有效
                    String installerName = context.getPackageManager().getInstallerPackageName(packageName);
                    AppLogger.info("InstallOfferHelper", "Installer Name: " + installerName);
                    // Example: an installer name of null is not in the list, so with checking
                    // enabled that install becomes valid only in test mode or for an offline-store
                    // offer.
                    boolean valid = appSourceConfig.isEnabled() ? appSourceConfig.getMarketList().contains(installerName) : true;
                    //测试模式或线下商店的offer，任何安装渠道均有效
                    if (!valid) {
                        if (MetaSDK.getInstance().getInitConfig().isTestMode() || MetaAdvertiser.isOfflineStore(offer.ast)) {
                            valid = true;
                        }
                    }
                    //有效安装，从数据库移除记录
                    if (valid) {
                        InstallOfferRepository.getInstance().delete(offer);
                        AppLogger.info("InstallOfferHelper", "Valid Install: remove from DataBase");
                    } else {
                        AppLogger.debug("InstallOfferHelper", "Not Valid Install");
                    }
                    // Called for valid and invalid installs alike; because the delete is queued,
                    // the row may still exist while listeners run.
                    OfferActionDispatcher.getInstance().notifyInstalled(offer, installerName, valid);
                } else {
                    AppLogger.info("InstallOfferHelper", "=== InstallOffer not installed: " + packageName);
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
                AppLogger.info("InstallOfferHelper", "Check App Install Exception");
            }
        }
    }

}
