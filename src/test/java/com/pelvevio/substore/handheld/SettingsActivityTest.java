/*
 * Drives SettingsActivity the way an operator opens it from MainActivity's strip button, in the
 * host from Host.play with a camera declared. Rows fill and writes finish off the main thread, so
 * views are found by walking the window's view tree with Host.await until they appear. The row
 * helpers rely on the layout: a text field's SET button is its sibling at index 1, a row's status
 * line is the last child of its box, and a spinner comes just after its label. Results are checked
 * in Prefs, the scan service and the module's parameters.
 */
package com.pelvevio.substore.handheld;

import static com.pelvevio.substore.handheld.Host.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.daltavel.api.cls.Reader;
import com.google.zxing.client.android.Intents;
import com.lanletix.uhf.internal.UHFEngineInternalImpl;
import com.lanletix.uhf.internal.UHFParamsOperatorImpl;
import com.pelvevio.substore.handheld.config.Capabilities;
import com.pelvevio.substore.handheld.config.Prefs;
import com.pelvevio.substore.handheld.hw.UhfReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** The settings jobs S1 to S10, each driven on SettingsActivity as opened by the strip's button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Set by open(); S9 and S10 build new screens and reassign these.
     */
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity settings;
    private Prefs prefs;

    @Before
    public void handheld() throws Exception {
        // The camera feature is declared for every test here; S2 turns it off for its second pass.
        Host.play();
        shadowOf(Host.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        prefs = new Prefs(Host.context());
    }

    /** The settings screen, opened from the page's strip. */
    private void open() throws Exception {
        // The main screen must start first: the reader searches for its module at start, and the
        // settings screen is reached through the main screen's button.
        MainActivity main = Start.launch().get();
        // The reader looks for its module at start; the settings open after that.
        Thread.sleep(50);
        // Ends once the tag reader is found, or at once when the module's node file is absent, as
        // S2 and S10 make it.
        Host.await(() -> UhfReader.get(null, 0).hasRfid() || !new File(Capabilities.UHF_DEVICE_NODE).exists());
        Start.settingsButton(main).performClick();
        // Built from the intent the strip's button started, so the settings screen gets exactly
        // what the main screen passed.
        controller = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity())
                .setup();
        settings = controller.get();
    }

    /**
     * Breadth-first walk from the decor view, so the first match is the shallowest and, at equal
     * depth, the earliest child.
     */
    private <T extends View> List<T> all(Class<T> type, Predicate<T> which) {
        List<T> found = new ArrayList<>();
        List<View> todo = new ArrayList<>(List.of(settings.getWindow().getDecorView()));
        while (!todo.isEmpty()) {
            // remove(0) takes from the front, which keeps the walk breadth-first.
            View v = todo.remove(0);
            if (type.isInstance(v) && which.test(type.cast(v))) {
                found.add(type.cast(v));
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    todo.add(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        return found;
    }

    /** The view of that type and text (or label), once it is on screen. */
    private <T extends TextView> T view(Class<T> type, String text) throws InterruptedException {
        // Matches the shown text or the content description. Labelled fields are found by their
        // description, since their text is the typed value.
        Predicate<T> named = v -> text.equals(v.getText().toString())
                || text.equals(String.valueOf(v.getContentDescription()));
        // The search runs once to wait and once more to return; the view must still be there for
        // the second.
        Host.await(() -> !all(type, named).isEmpty());
        return all(type, named).get(0);
    }

    private TextView line(String start) throws InterruptedException {
        // Matches by the start of the text, because these lines carry values after a fixed
        // opening.
        Host.await(() -> !all(TextView.class, v -> v.getText().toString().startsWith(start)).isEmpty());
        return all(TextView.class, v -> v.getText().toString().startsWith(start)).get(0);
    }

    private void click(String button) throws InterruptedException {
        view(Button.class, button).performClick();
        idle();
    }

    /** A row's status line, the last line of its box. */
    private static TextView status(ViewGroup box) {
        // The box must end with its status line; a layout change there breaks every set and pick
        // call.
        return (TextView) box.getChildAt(box.getChildCount() - 1);
    }

    /** The view {@code n} places after {@code view} in its column. */
    private static TextView after(View view, int n) {
        ViewGroup column = (ViewGroup) view.getParent();
        // Counts siblings in the same parent; S1 reads the result line right below the address box
        // this way.
        return (TextView) column.getChildAt(column.indexOfChild(view) + n);
    }

    /** Types into a number or text row and presses its SET; the row's answer. */
    private String set(String label, String value) throws InterruptedException {
        EditText field = view(EditText.class, label);
        // Typing only changes the field; nothing is written until SET is pressed on the next line.
        field.setText(value);
        ((ViewGroup) field.getParent()).getChildAt(1).performClick();
        // The status line belongs to the field's row box, two levels up from the field.
        TextView status = status((ViewGroup) field.getParent().getParent());
        // Waits while the row shows "Writing…", because the write finishes off the main thread.
        // The returned answer may be empty, as for 70000 in S5.
        Host.await(() -> !"Writing\u2026".contentEquals(status.getText()));
        return status.getText().toString();
    }

    private Spinner spinner(String label) throws InterruptedException {
        TextView name = view(TextView.class, label);
        ViewGroup box = (ViewGroup) name.getParent();
        // The spinner is taken as the child right after its label in the same box.
        return (Spinner) box.getChildAt(box.indexOfChild(name) + 1);
    }

    /** Picks an entry of a choice row as the operator would; the row's answer. */
    private String pick(String label, String entry) throws InterruptedException {
        Spinner spinner = spinner(label);
        // Every matching entry is selected, so with duplicates the last wins. With no match the
        // selection stays and the current status is returned.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (entry.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        idle();
        TextView status = status((ViewGroup) spinner.getParent());
        // The same wait as in set, for the write the selection starts.
        Host.await(() -> !"Writing\u2026".contentEquals(status.getText()));
        return status.getText().toString();
    }

    private static UHFParamsOperatorImpl module() {
        return UHFParamsOperatorImpl.getInstance();
    }

    // S1
    @Test
    public void serverAddressIsCheckedBeforeItCanBeSaved() throws Exception {
        // The working address is kept aside while prefs point where nothing answers; SAVE is
        // tested against both.
        String address = Host.server.address();
        prefs.setAddress("127.0.0.1:1");
        open();
        EditText box = view(EditText.class, settings.getString(R.string.address_line));
        Button save = view(Button.class, "SAVE");
        TextView result = after(box, 1);

        // The space makes the address unusable, and the answer comes at once without asking the
        // network.
        box.setText("http://store computer");
        click("CHECK");
        assertEquals(settings.getString(R.string.address_bad), result.getText().toString());

        // Nothing answers on port 1 of loopback. The answer arrives later, and SAVE stays
        // disabled.
        box.setText("127.0.0.1:1");
        click("CHECK");
        Host.await(() -> result.getText().toString().startsWith("Nothing answered"));
        assertFalse(save.isEnabled());

        // A trailing slash is accepted; SAVE is enabled only once this check succeeds.
        box.setText(address + "/");
        click("CHECK");
        Host.await(save::isEnabled);
        assertEquals(settings.getString(R.string.address_ok), result.getText().toString());
        // Any edit after a good check disables SAVE again, so only the checked text can be saved.
        box.setText(address + "0");
        assertFalse(save.isEnabled());
        box.setText(address);
        click("CHECK");
        Host.await(save::isEnabled);
        save.performClick();
        assertEquals("http://" + address, prefs.address());
        assertTrue(settings.isFinishing());
    }

    // S2
    @Test
    public void appSectionShowsVersionsAndHardware() throws Exception {
        // Model and Android release come from the platform, the WebView version from Host.play,
        // and each of the three hardware facts is yes here.
        open();
        assertEquals("App 1.0.3 \u00b7 bridge version 1\nModel " + android.os.Build.MODEL
                + " \u00b7 Android " + android.os.Build.VERSION.RELEASE + "\n"
                + "Android System WebView 120.0.6099.0\n"
                + "Scanner: yes \u00b7 camera: yes \u00b7 tag reader: yes",
                line("App 1.0.3").getText().toString());

        try {
            // A fresh host, then the module's node file is removed, the camera undeclared and the
            // WebView version made unknown. The finally block's Host.play recreates the node.
            Host.play();
            new File(Capabilities.UHF_DEVICE_NODE).delete();
            shadowOf(Host.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
            Host.webViewVersion(null);
            open();
            // With no known WebView version, the update line follows it, and camera and tag reader
            // read no.
            assertTrue(line("App 1.0.3").getText().toString().endsWith(
                    "Android System WebView unknown\n" + settings.getString(R.string.update_line)
                            + "\nScanner: yes \u00b7 camera: no \u00b7 tag reader: no"));
        } finally {
            Host.play();
        }
    }

    // S3
    @Test
    public void beepAndBuzzSwitchesPersistAndTryTheBeepPlays() throws Exception {
        open();
        // Each switch is written to prefs as soon as it flips; no save button is involved.
        view(Switch.class, settings.getString(R.string.sound_label)).setChecked(false);
        assertFalse(prefs.sound());
        Switch buzz = view(Switch.class, settings.getString(R.string.vibrate_label));
        buzz.setChecked(false);
        buzz.setChecked(true);
        assertTrue(prefs.vibrate());

        // With sound off the trial plays no tone but vibrates 40 ms.
        click("TRY THE BEEP");
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
        assertEquals(40, shadowOf(settings.getSystemService(Vibrator.class)).getMilliseconds());
        view(Switch.class, settings.getString(R.string.sound_label)).setChecked(true);
        click("TRY THE BEEP");
        // Sound back on: the trial now plays exactly one tone.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }

    // S4
    @Test
    public void learnsTriggerKeysRefusesSystemKeysAndResets() throws Exception {
        open();
        TextView keys = line("Trigger keys: ");
        click(settings.getString(R.string.keys_learn));
        assertEquals(settings.getString(R.string.keys_press_now), keys.getText().toString());
        // In learn mode the next key press is consumed and appended once at the end of the list.
        // KEYCODE_BUTTON_L1 is 102.
        assertTrue(settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_L1)));
        assertEquals("292,131,291,286,287,102", prefs.triggerKeys());
        assertEquals("Trigger keys: 292,131,291,286,287,102", keys.getText().toString());
        // The answer line sits three views below the key list line.
        TextView answer = after(keys, 3);
        assertEquals("Learned key 102.", answer.getText().toString());

        click(settings.getString(R.string.keys_learn));
        // HOME is among the keys KeyCodes.learnable refuses, so the refusal text is shown.
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
        assertEquals(settings.getString(R.string.keys_refused), answer.getText().toString());
        click(settings.getString(R.string.keys_learn));
        // BACK is refused as well; the stored list keeps the six codes learned above.
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("292,131,291,286,287,102", prefs.triggerKeys());

        // Reset brings back the five default codes and drops the learned 102.
        click(settings.getString(R.string.keys_reset));
        assertEquals("292,131,291,286,287", prefs.triggerKeys());
        assertEquals("Trigger keys: 292,131,291,286,287", keys.getText().toString());
    }

    // S5
    @Test
    public void scannerSettingsShowAndWriteTheScannersValues() throws Exception {
        // Set on the scan service before open, to show the row reads the scanner's own value.
        Host.scans.setScannerTimeout(3000);
        open();
        assertEquals("3000", view(EditText.class, "Scan time limit (ms)").getText().toString());
        // 70000 is clamped to 60000 in both the field and the scanner, and the row's answer is
        // empty.
        assertEquals("", set("Scan time limit (ms)", "70000"));
        assertEquals("60000", view(EditText.class, "Scan time limit (ms)").getText().toString());
        assertEquals(60000, Host.scans.getScannerTimeout());
        // A value that is not a number is rejected and the scanner keeps 60000.
        assertEquals("Type a number.", set("Scan time limit (ms)", "5s"));
        assertEquals(60000, Host.scans.getScannerTimeout());

        // 33 characters are one over the limit, so the prefix on the scanner stays empty.
        assertEquals("At most 32 characters.", set("Text added before a scan", "x".repeat(33)));
        assertEquals("", Host.scans.getPrefix());
        set("Text added before a scan", " SKU: ");
        // The prefix is trimmed before it is written: " SKU: " becomes "SKU:".
        assertEquals("SKU:", Host.scans.getPrefix());

        view(Switch.class, "Read QR Code").setChecked(false);
        assertEquals(0, Host.scans.getCodeSetting(20));
        view(Switch.class, "Scanner beep on a read").setChecked(false);
        assertFalse(Host.scans.getDecodeTipAudio());
        // The entry is chosen by its shown name, and the scanner then holds the value 2.
        pick("Key added after a scan", "Tab");
        assertEquals(2, Host.scans.getExtras());

        // The first press leaves the scanner at 60000; only the second press resets it to 5000 and
        // shows "Reset.".
        click("RESET THE SCANNER SETTINGS");
        assertEquals(60000, Host.scans.getScannerTimeout());
        click("RESET THE SCANNER SETTINGS");
        assertEquals(5000, Host.scans.getScannerTimeout());
        assertTrue(line("Reset.").isShown());
    }

    // S6
    @Test
    public void wholeHandheldSettingsWriteTheDevice() throws Exception {
        open();
        // The row starts from the device's current value, which is allowed here.
        assertTrue(view(Switch.class, "Allow installing apps").isChecked());
        view(Switch.class, "Allow installing apps").setChecked(false);
        assertFalse(Host.scans.isAllowInstallApk());
        // The model name row also shows the device's current value.
        assertEquals("Handheld", view(EditText.class, "Device model name").getText().toString());
        set("Device model name", "Aisle 7");
        assertEquals("Aisle 7", Host.scans.getDeviceModelName());
        set("Custom ID", "-4");
        // The scanner holds 0 for Custom ID after -4 was entered.
        assertEquals(0, Host.scans.getCustomID());
        // 65 characters are one over the name's limit.
        assertEquals("At most 64 characters.", set("Device model name", "y".repeat(65)));
    }

    // S7
    @Test
    public void cameraSectionShowsPermissionAndTestsAScan() throws Exception {
        open();
        // Without the permission the line says the first scan will ask for it.
        TextView permission = line("Camera permission:");
        assertEquals("Camera permission: not allowed yet. The first scan asks for it.", permission.getText());
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The line is refreshed on resume, so a permission granted elsewhere shows once the screen
        // comes back.
        controller.pause().resume();
        assertEquals("Camera permission: allowed.", permission.getText());

        // The test scan's result stays on this screen, trimmed, instead of going to the page.
        click("TEST A CAMERA SCAN");
        ShadowActivity.IntentForResult capture = shadowOf(settings).getNextStartedActivityForResult();
        shadowOf(settings).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "LOT-42 "));
        assertEquals("Read: LOT-42", line("Read: ").getText());

        // The permissions button opens the system's details screen for this app's own package.
        click("OPEN APP PERMISSIONS");
        Intent system = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, system.getAction());
        assertEquals("package:com.pelvevio.substore.handheld", system.getData().toString());
    }

    // S8
    @Test
    public void tagReaderSettingsPersistWriteTheModuleAndTestRead() throws Exception {
        open();
        // The row answers "Saved." for 5, yet the stored quiet time reads back as 10.
        assertEquals("Saved.", set("Stop reading after this many seconds with no new tag", "5"));
        assertEquals(10, prefs.quietSeconds());
        view(Switch.class, "Beep on each batch of new tags").setChecked(true);
        assertTrue(prefs.beepOnRead());

        // The strength row starts at 33 dBm. 20 is stored and written to the module as 2000, the
        // value times 100.
        assertEquals("33", view(EditText.class, "Reading strength (dBm)").getText().toString());
        assertEquals("Saved.", set("Reading strength (dBm)", "20"));
        assertEquals(20, prefs.rfPowerDbm());
        assertEquals(2000, module().getAntPowerConf().value.Powers[0].readPower);
        // The default session is S1; picking S2 sets the module's session to 2.
        assertEquals("S1 (10-500 tags)", spinner("Session").getSelectedItem());
        assertEquals("Saved.", pick("Session", "S2"));
        assertEquals(2, (int) module().getGen2Session().value);
        // An odd number of hex digits is refused; "3034" is two bytes, so the filter length is 16
        // bits.
        assertEquals("The mask must be pairs of hex digits.", set("Tag filter: hex mask (empty = no filter)", "30A"));
        assertEquals("Saved.", set("Tag filter: hex mask (empty = no filter)", "3034"));
        assertEquals(16, module().getTagFilter().value.flen);
        set("Tag filter: hex mask (empty = no filter)", "");
        // An empty mask removes the filter from the module.
        assertNull(module().getTagFilter().value);

        // The inventory mode picked here is the next run's: SINGLE_TAG reads in session 0.
        assertEquals("Saved.", pick("Inventory mode", "SINGLE_TAG"));
        // Two different tags in the field for the test read.
        UHFEngineInternalImpl.sReader.field.add(new Reader.FieldTag(new byte[] {0x30, 0x34, 1, 2}, null));
        UHFEngineInternalImpl.sReader.field.add(new Reader.FieldTag(new byte[] {0x30, 0x34, 1, 3}, null));
        // The test read must not start before the reader is ready.
        Host.await(() -> UhfReader.get(null, 0).isReady());
        click("TEST READ (10 SECONDS)");
        TextView test = line("Reading\u2026");
        // While reading, the line counts different tags, and the run uses session 0 for SINGLE_TAG
        // instead of the stored S2.
        Host.await(() -> "Reading\u2026 2 different tags.".contentEquals(test.getText()));
        assertEquals(0, (int) module().getGen2Session().value);
        // After 10 looper seconds the read has ended and the line gives the final count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Found 2 different tags.", test.getText().toString());

        // The module restarts with its own values; connecting puts the stored ones back.
        controller.pause();
        // Thirty looper seconds after the pause the reader is disconnected, which the await below
        // confirms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Host.await(() -> !UhfReader.get(null, 0).isReady());
        // Session and filter are changed on the module behind the app's back, as a module restart
        // would leave them.
        module().setGen2Session(1);
        module().setTagFilter(new Reader.TagFilter_ST());
        // On resume the reader connects and writes back the stored session, power and filter; the
        // await covers the filter because it is written last.
        controller.resume();
        // Ready comes before the stored values are put back; the filter is put back after session
        // and power.
        Host.await(() -> UhfReader.get(null, 0).isReady() && module().getTagFilter().value == null);
        assertEquals(2, (int) module().getGen2Session().value);
        assertEquals(2000, module().getAntPowerConf().value.Powers[0].readPower);
    }

    // S9
    @Test
    public void advancedTagReaderRowsWriteAndReadBack() throws Exception {
        open();
        assertEquals("902750,903250,903750", view(EditText.class, "Channels (kHz, comma separated)").getText().toString());
        // Spaces after the commas are accepted; the module gets the two channels in order.
        assertEquals("Saved.", set("Channels (kHz, comma separated)", "915250, 915750"));
        assertArrayEquals(new int[] {915250, 915750}, module().getHopTableData().value.htb);
        assertEquals("Channels must be numbers in kHz, separated by commas.",
                set("Channels (kHz, comma separated)", "1,,2"));
        // The row answers "Saved." for 20, yet the module holds 15.
        assertEquals("Saved.", set("Q value (-1 = automatic)", "20"));
        assertEquals(15, (int) module().getGen2Q().value);
        assertEquals("Saved.", pick("Tag protocols", "Gen2 and 6B"));
        // "Gen2 and 6B" gives the module two protocols.
        assertEquals(2, module().getTagInvPotls().value.potlcnt);

        // Destroying and reopening shows what the module holds, read back into the rows rather
        // than kept in the old screen.
        controller.pause().stop().destroy();
        open();
        assertEquals("915250,915750", view(EditText.class, "Channels (kHz, comma separated)").getText().toString());
        assertEquals("15", view(EditText.class, "Q value (-1 = automatic)").getText().toString());
        assertEquals("Gen2 and 6B", spinner("Tag protocols").getSelectedItem());
    }

    // S10
    @Test
    public void aboutShowsTheModulesFactsOrThatItDidNotAnswer() throws Exception {
        open();
        // The module answered, so its facts fill the line, each on its own line of text.
        assertTrue(line("Hardware").getText().toString().startsWith(
                "Hardware 1.0 \u00b7 firmware 1.0.0\nModule temperature: 38 \u00b0C\n"
                + "Power range (module units): 500-3300\nSDK stand-in 1.0\nAntenna ports: 1\n"
                + "Connected antennas: 1\nModule stand-in UHF module \u00b7 board handheld \u00b7 serial"));

        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Pause plus 30 looper seconds disconnect the reader; once the node file is removed it
        // cannot connect again.
        Host.await(() -> !UhfReader.get(null, 0).isReady());
        new File(Capabilities.UHF_DEVICE_NODE).delete();
        try {
            // A new screen built with no intent finds no module and says so; the finally block
            // recreates the node for the next test.
            settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            assertNotNull(line("The module did not answer."));
        } finally {
            Host.play();
        }
    }
}
