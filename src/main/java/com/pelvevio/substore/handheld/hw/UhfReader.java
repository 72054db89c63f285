package com.pelvevio.substore.handheld.hw;

import android.os.Handler;
import android.os.Looper;

import com.pelvevio.substore.handheld.config.Capabilities;
import com.pelvevio.substore.handheld.settings.Param;
import com.pelvevio.substore.handheld.settings.ParamStore;
import com.pelvevio.substore.handheld.settings.UhfCatalog;
import com.lanletix.uhf.UHFEngine;
import com.lanletix.uhf.UHFParamsOperator;
import com.lanletix.uhf.model.InventoryMode;
import com.lanletix.uhf.model.InventoryParams;
import com.daltavel.api.cls.ReadExceptionListener;
import com.daltavel.api.cls.ReadListener;
import com.daltavel.api.cls.Reader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The live RFID reader: connects the engine, streams tags, and owns the power-off timer.
 *
 * Connecting, reading and applying settings run on a single worker thread; results are
 * posted back to the main thread.
 *
 * Power-off happens {@link #POWER_OFF_DELAY_MS} after {@link #release()}; a
 * {@link #prepare()} within that window cancels it and reuses the connected reader.
 */
public final class UhfReader implements TriggerRouter.Rfid {

    public interface Listener {
        void onReady();

        void onTag(String epc);

        void onReadFailed();
    }

    /**
     * Delivered on the main thread.
     */
    public interface Result<T> {
        void done(T value);
    }

    private static final long POWER_OFF_DELAY_MS = 30_000;

    private static UhfReader instance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    private final Handler main = new Handler(Looper.getMainLooper());

    private final Runnable powerOff = () -> worker.execute(this::disconnect);

    private final ParamStore store;

    private volatile boolean ready;

    private volatile boolean hasRfid;

    private volatile int powerDbm;

    private volatile Listener listener;

    private UhfReader(ParamStore store, int defaultPowerDbm) {
        this.store = store;
        this.powerDbm = defaultPowerDbm;
        // Probe for the RFID hardware off the caller's thread.
        worker.execute(() -> hasRfid = Capabilities.rfid(
                new File(Capabilities.UHF_DEVICE_NODE).exists(),
                () -> UHFEngine.getEngine() != null));
    }

    /**
     * Single instance: the engine is a process-wide resource.
     */
    public static synchronized UhfReader get(ParamStore store, int defaultPowerDbm) {
        if (instance == null) {
            instance = new UhfReader(store, defaultPowerDbm);
        }
        return instance;
    }

    public void setListener(Listener l) {
        this.listener = l;
    }

    public boolean hasRfid() {
        return hasRfid;
    }

    public int powerDbm() {
        return powerDbm;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Cancel any pending power-off and bring the reader up.
     */
    public void prepare() {
        main.removeCallbacks(powerOff);
        worker.execute(() -> {
            if (!ready) {
                connect();
            }
            main.post(() -> {
                Listener l = listener;
                if (l != null) {
                    l.onReady();
                }
            });
        });
    }

    /**
     * Start the inventory loop. Tags then stream through {@link #reads}.
     */
    public boolean start() {
        if (!ready) {
            return false;
        }
        try {
            Integer inventoryMode = store.getInt("app.inventoryMode");
            Integer timeout = store.getInt("app.inventoryTimeout");

            InventoryParams ip = new InventoryParams();
            ip.ants = new int[] {1};
            ip.inventoryMode = InventoryMode.valueOf(UhfCatalog.INVENTORY_MODES[
                    inventoryMode == null ? UhfCatalog.DEFAULT_INVENTORY_MODE : inventoryMode]);
            ip.smartMode = Reader.IT_MODE.IT_MODE_CT;
            ip.option = 0;
            ip.timeout = (short) (timeout == null ? UhfCatalog.DEFAULT_INVENTORY_TIMEOUT_MS : timeout);
            ip.isReadTid = Integer.valueOf(1).equals(store.getInt("uhf.readTid"));

            Reader.READER_ERR err =
                    UHFEngine.getEngine().startInventory(ip, reads, failures);
            return err == Reader.READER_ERR.MT_OK_ERR;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Stop the inventory loop. The reader stays powered.
     */
    public void stop() {
        if (!hasRfid) {
            return;
        }
        try {
            UHFEngine.getEngine().stopInventory();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Power off after a grace period, cancelled by {@link #prepare()}.
     */
    public void release() {
        main.removeCallbacks(powerOff);
        main.postDelayed(powerOff, POWER_OFF_DELAY_MS);
    }

    /**
     * Applies a power level to the reader on the worker thread. The level is remembered
     * even when the reader is not connected, in which case this returns false.
     */
    public boolean setPower(int dbm) {
        this.powerDbm = dbm;
        if (!ready) {
            return false;
        }
        worker.execute(() -> UhfSpecial.power(UHFParamsOperator.getInstance(), powerDbm));
        return true;
    }

    /**
     * Live-read one parameter from the reader, off the main thread, connecting first
     * when needed.
     */
    public void read(Param p, Result<SdkBinder.Value> result) {
        worker.execute(() -> {
            if (!ready) {
                connect();
            }
            SdkBinder.Value v;
            if (!ready) {
                v = SdkBinder.UNSUPPORTED;
            } else if (p.special) {
                v = UhfSpecial.read(p);
            } else {
                v = SdkBinder.read(operator(), p);
            }
            main.post(() -> result.done(v));
        });
    }

    /**
     * Live-apply one parameter's stored value to the reader.
     */
    public void apply(Param p, Result<String> result) {
        worker.execute(() -> {
            if (!ready) {
                connect();
            }
            String refusal;
            if (!ready) {
                refusal = "The tag reader is not connected.";
            } else {
                refusal = applyOne(p);
            }
            main.post(() -> result.done(refusal));
        });
    }

    /**
     * Identity strings off the radio module. Empty when the reader won't connect.
     */
    public void about(Result<List<String>> result) {
        worker.execute(() -> {
            if (!ready) {
                connect();
            }
            List<String> v;
            if (ready) {
                v = UhfSpecial.about();
            } else {
                v = new ArrayList<>();
            }
            main.post(() -> result.done(v));
        });
    }

    /**
     * Write one param's stored value to the module. Returns the friendly refusal, or null
     * when accepted or when there is no stored value.
     */
    private String applyOne(Param p) {
        if (p.key.equals("uhf.power")) {
            return UhfSpecial.power(UHFParamsOperator.getInstance(), powerDbm);
        }
        if (p.special) {
            return UhfSpecial.apply(p, store, powerDbm);
        }
        Integer v = store.getInt(p.key);
        if (v == null) {
            return null;
        }
        return SdkBinder.write(operator(), p, v.intValue());
    }

    private void connect() {
        if (!hasRfid) {
            return;
        }
        try {
            UHFEngine engine = UHFEngine.getEngine();
            engine.powerOn();
            if (engine.connectModule(Capabilities.UHF_DEVICE_NODE, 1) != Reader.READER_ERR.MT_OK_ERR) {
                engine.powerOff();
                return;
            }
            ready = true;

            // Session and target defaults when the operator has not chosen one.
            UHFParamsOperator op = UHFParamsOperator.getInstance();
            if (store.getInt("uhf.session") == null) {
                op.setGen2Session(1);
            }
            if (store.getInt("uhf.target") == null) {
                op.setGen2Target(2);
            }

            // Re-apply power and every stored value to the freshly connected module;
            // untouched params keep the firmware default.
            for (Param p : UhfCatalog.ALL) {
                if (p.key.equals("uhf.power")
                        || store.getInt(p.key) != null
                        || store.getText(p.key) != null) {
                    applyOne(p);
                }
            }
        } catch (Throwable e) {
            // Once connected, the module is released again; disconnect clears ready.
            disconnect();
        }
    }

    private void disconnect() {
        if (!ready) {
            return;
        }
        ready = false;
        try {
            UHFEngine engine = UHFEngine.getEngine();
            engine.disconnectModule();
            engine.powerOff();
        } catch (Throwable ignored) {
        }
    }

    /**
     * The device's {@code UHFParamsOperator}, or null when it cannot be obtained.
     */
    private static Object operator() {
        try {
            return UHFParamsOperator.getInstance();
        } catch (Throwable e) {
            return null;
        }
    }

    private final ReadListener reads = new ReadListener() {
        @Override
        public void tagRead(List<Reader.TagInfo> list) {
            if (list == null || list.isEmpty()) {
                return;
            }
            final List<String> epcs = new ArrayList<>(list.size());
            for (Reader.TagInfo tag : list) {
                if (tag == null || tag.EpcId == null) {
                    continue;
                }
                epcs.add(Reader.bytes_Hexstr(tag.EpcId));
            }
            main.post(() -> {
                Listener l = listener;
                if (l != null) {
                    for (String e : epcs) {
                        l.onTag(e);
                    }
                }
            });
        }
    };

    private final ReadExceptionListener failures = error ->
            main.post(() -> {
                Listener l = listener;
                if (l != null) {
                    l.onReadFailed();
                }
            });
}
