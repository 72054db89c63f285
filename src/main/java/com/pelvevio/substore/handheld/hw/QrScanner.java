package com.pelvevio.substore.handheld.hw;

import android.app.ScansManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.pelvevio.substore.handheld.config.Capabilities;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The handheld's built-in barcode scan engine, driven through the vendor {@link ScansManager}.
 *
 * Decoded codes arrive as broadcasts and are passed to the {@link Listener}. Without a scan
 * service every call is a no-op.
 */
public final class QrScanner implements TriggerRouter.Qr {

    static final String ACTION_SCAN_SDK = "android.scanservice.action.UPLOAD_BARCODE_DATA";
    static final String ACTION_IDENTIUM = "com.android.server.scannerservice.broadcast";
    static final String EXTRA_SCAN_SDK = "barcode";
    static final String EXTRA_IDENTIUM = "scannerdata";

    /** Input mode that delivers decodes as broadcasts rather than keyboard input. */
    private static final int BROADCAST_MODE = 0;

    private final Context context;
    private final Listener listener;
    private Object manager;
    private int savedInputMode = -1;
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String code;
            if (ACTION_SCAN_SDK.equals(intent.getAction())) {
                code = intent.getStringExtra(EXTRA_SCAN_SDK);
            } else {
                code = intent.getStringExtra(EXTRA_IDENTIUM);
            }
            if (code != null && !code.trim().isEmpty()) {
                listener.onCode(code);
            }
        }
    };

    public QrScanner(Context context, Listener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        AtomicReference<Object> found = new AtomicReference<>();
        boolean present = Capabilities.qr(
                () -> {
                    Object service = this.context.getSystemService("scans");
                    found.set(service instanceof ScansManager ? service : null);
                    return found.get();
                },
                s -> {
                    // A real call decides: it only succeeds when the service actually answers.
                    ((ScansManager) s).isOpenScan();
                    return true;
                });
        this.manager = present ? found.get() : null;
    }

    public boolean hasQr() {
        return manager != null;
    }

    public Object manager() {
        return manager;
    }

    /**
     * Reset the scanner engine and return whether the call succeeded.
     */
    public boolean resetScanner() {
        if (manager == null) {
            return false;
        }
        try {
            ((ScansManager) manager).reset();
            return true;
        } catch (Throwable failed) {
            return false;
        }
    }

    /**
     * Switch the engine to broadcast output, remembering its previous input mode, and
     * listen for decodes.
     */
    public void resume() {
        if (manager != null) {
            try {
                ScansManager scans = (ScansManager) manager;
                savedInputMode = scans.getInputMode();
                scans.setInputMode(BROADCAST_MODE);
            } catch (Throwable ignored) {
                savedInputMode = -1;
            }
        }
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_IDENTIUM);
            filter.addAction(ACTION_SCAN_SDK);
            ContextCompat.registerReceiver(context, receiver, filter,
                    ContextCompat.RECEIVER_EXPORTED);
            registered = true;
        }
    }

    /**
     * Stop listening and restore the engine's previous input mode.
     */
    public void pause() {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
        if (manager != null && savedInputMode >= 0) {
            try {
                ((ScansManager) manager).setInputMode(savedInputMode);
            } catch (Throwable ignored) {
                // best effort
            }
        }
    }

    /**
     * Start a decode.
     */
    @Override
    public void startScan() {
        if (manager == null) {
            return;
        }
        try {
            ((ScansManager) manager).startScan();
        } catch (Throwable ignored) {
            // best effort
        }
    }

    @Override
    public void stopScan() {
        if (manager == null) {
            return;
        }
        try {
            ((ScansManager) manager).stopScan();
        } catch (Throwable ignored) {
            // best effort
        }
    }

    /**
     * Open or close the scan engine.
     */
    @Override
    public void setImager(boolean on) {
        if (manager == null) {
            return;
        }
        try {
            ((ScansManager) manager).openScan(on);
        } catch (Throwable ignored) {
            // best effort
        }
    }

    /**
     * Receives each decoded code.
     */
    public interface Listener {
        /** @param data the decoded string, verbatim */
        void onCode(String data);
    }
}
