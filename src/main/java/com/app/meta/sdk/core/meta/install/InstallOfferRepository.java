/*
 * Lazily built singleton between the install helpers and the Room DAO. Reads run directly on the
 * caller's thread, while inserts and deletes are queued on one background thread, so they run one
 * at a time in the order submitted.
 */
package com.app.meta.sdk.core.meta.install;

import com.app.meta.sdk.api.MetaSDK;
import com.app.meta.sdk.internal.util.AppLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class InstallOfferRepository {

    private static InstallOfferRepository instance;
    private InstallingOfferDao dao;
    private Executor executor;

    private InstallOfferRepository() {
        this.dao = MetaDataBase.getInstance(MetaSDK.getInstance().getContext()).installingOfferDao();
        this.executor = Executors.newSingleThreadExecutor();
    }

    public static InstallOfferRepository getInstance() {
        if (instance == null) {
            // Double-checked locking, so only the first caller builds the DAO and the executor.
            synchronized (InstallOfferRepository.class) {
                if (instance == null) {
                    instance = new InstallOfferRepository();
                }
            }
        }

        return instance;
    }

    public List<InstallOffer> getAll() {
        // Not queued, so it may not yet see an insert or delete submitted just before.
        return dao.getAll();
    }

    public void delete(final InstallOffer... offers) {
        AppLogger.info("InstallOfferRepository", "delete: " + Arrays.toString(offers));
        // Returns before the delete runs; an exception from the DAO stays on the executor thread
        // and never reaches the caller.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                dao.delete(offers);
            }
        });
    }

    public void insert(final InstallOffer... offers) {
        AppLogger.info("InstallOfferRepository", "insert: " + Arrays.toString(offers));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Offers already stored are dropped here, on the one write thread, so two quick
                // insertIfNeeded calls for the same offer store it once.
                List<InstallOffer> fresh = new ArrayList<>(Arrays.asList(offers));
                fresh.removeAll(dao.getAll());
                dao.insert(fresh.toArray(new InstallOffer[0]));
            }
        });
    }

}
