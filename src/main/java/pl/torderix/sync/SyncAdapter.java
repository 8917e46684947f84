package pl.torderix.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.torderix.TordeRix;
import pl.torderix.rest.dto.Walk;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Uploads the local walks that are old enough to sync, one at a time, and deletes each one the
 * server accepts. A walk whose upload fails stays local for the next sync.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    private static final Logger LOGGER = LoggerFactory.getLogger(SyncAdapter.class);

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    /**
     * Runs on the sync thread and waits for each upload; Retrofit delivers the callbacks on the
     * main thread, so this must not be called there.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              final SyncResult syncResult) {
        final WalkRepository repository = WalkRepository.of(getContext());
        for (final Walk walk : repository.findSyncableWalks()) {
            final CountDownLatch uploaded = new CountDownLatch(1);
            TordeRix.api.createWalk(walk.zone, repository.findPoints(walk), new Callback<Walk>() {
                @Override
                public void success(Walk savedWalk, Response response) {
                    repository.deleteWalk(walk.id);
                    syncResult.stats.numDeletes++;
                    uploaded.countDown();
                }

                @Override
                public void failure(RetrofitError error) {
                    LOGGER.error("sync walk rest error", error);
                    syncResult.stats.numIoExceptions++;
                    uploaded.countDown();
                }
            });
            try {
                uploaded.await();
            } catch (InterruptedException e) {
                // The sync was cancelled.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
