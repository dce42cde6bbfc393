package app.dravonor.sosu_music;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import unnamed.BaseActivity;
import unnamed.CollectionUtils;
import unnamed.Encodings;
import unnamed.FileComparator;
import unnamed.FileTree;
import unnamed.FileTreeIterator;
import unnamed.FileUtils;
import unnamed.MessageChannel;
import unnamed.MethodResult;
import unnamed.PlatformBridge;
import unnamed.ReaderUtils;
import unnamed.Streams;
import unnamed.StringUtils;

public final class MainActivity extends BaseActivity {
    public static final int EQUALIZER_PRIORITY = 0;
    public static final int PENDING_PERMISSION_REQUEST = 4711;

    public String pendingLink;
    public MethodResult pendingPermissionResult;
    public MessageChannel channel;
    public int audioSessionId = 0;
    public WifiManager.WifiLock wifiLock;
    public WifiManager.MulticastLock multicastLock;

    /**
     * Maps an AudioDeviceInfo type to a coarse route label: the earpiece counts as "speaker", and
     * BLE headsets, speakers and broadcast count as "bluetooth". Any type not listed, including
     * newer ones, falls to "other".
     */
    public static String deviceTypeName(int type) {
        return switch (type) {
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER -> "speaker";
            case AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES, AudioDeviceInfo.TYPE_LINE_ANALOG -> "wired";
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO, AudioDeviceInfo.TYPE_BLUETOOTH_A2DP -> "bluetooth";
            case AudioDeviceInfo.TYPE_HDMI, AudioDeviceInfo.TYPE_HDMI_ARC -> "hdmi";
            case AudioDeviceInfo.TYPE_USB_HEADSET -> "usb";
            case AudioDeviceInfo.TYPE_USB_DEVICE, AudioDeviceInfo.TYPE_USB_ACCESSORY -> "usb";
            case AudioDeviceInfo.TYPE_BLE_HEADSET, AudioDeviceInfo.TYPE_BLE_SPEAKER, AudioDeviceInfo.TYPE_BLE_BROADCAST -> "bluetooth";
            case AudioDeviceInfo.TYPE_HDMI_EARC -> "hdmi";
            default -> "other";
        };
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        // Made after the starting intent is read, so its link waits in pendingLink for takeLink.
        channel = new MessageChannel("app.dravonor.sosu_music/platform");
        channel.setMethodCallHandler(new PlatformBridge(this));
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return this one rather than the
        // launch intent.
        setIntent(intent);
        handleIntent(intent);
    }

    public final void handleIntent(Intent intent) {
        if (intent == null) return;
        Uri data = intent.getData();
        if (data == null) return;
        String link = data.toString();
        if (link == null || !link.startsWith("sosu://")) return;

        // Once the channel exists, the link is pushed at once as a "link" call. Before that, only
        // the latest link is kept, so a second early link overwrites the first.
        if (channel != null) {
            channel.invoke("link", link, null);
        } else {
            pendingLink = link;
        }
    }

    @Override
    public final void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PENDING_PERMISSION_REQUEST || pendingPermissionResult == null) return;

        MethodResult result = pendingPermissionResult;
        // Cleared before answering, so a repeated callback for the same request code finds null
        // and returns early instead of answering twice.
        pendingPermissionResult = null;
        // Only the first grant result is checked; an empty array, as when the request is
        // interrupted, counts as not granted.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // Checks the permission that fits this Android level: media audio on Android 13 and later,
        // external storage before that.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_AUDIO
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        // After a denial, a true rationale flag gives "denied". A false flag means the system will
        // not prompt again and gives "blocked".
        String state = granted
                ? "granted"
                : shouldShowRequestPermissionRationale(permission) ? "denied" : "blocked";
        result.success(state);
    }

    /**
     * Opens this app's system details page, and returns false instead of throwing when the start
     * fails.
     */
    public final boolean openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        try {
            startActivity(intent);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Returns false only when the bundled version asset cannot be read. I/O failures while
     * extracting or while writing version.txt propagate as IOException.
     */
    public final boolean prepareRuntime(File documentsDirectory) throws IOException {
        String version;
        try {
            String rawVersion;
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(
                            getAssets().open("python/version.txt"),
                            Encodings.DEFAULT
                    ),
                    8192
            )) {
                rawVersion = ReaderUtils.readText(reader);
            }
            version = StringUtils.trim(rawVersion).toString();
        } catch (Exception missingRuntime) {
            return false;
        }
        // Keeps major.minor: a version of "3.11.4" splits into [3, 11, 4], takes the first two and
        // gives runtime "lib/python3.11".
        List<String> parts = StringUtils.split(version, ".");
        String runtimeAbi = CollectionUtils.joinToString(CollectionUtils.take(2, parts), ".");
        String runtime = "lib/python" + runtimeAbi;

        File stdlibDir = new File(documentsDirectory, runtime);
        File versionFile = new File(documentsDirectory, "version.txt");
        String installed = null;
        if (versionFile.exists()) {
            try (InputStreamReader versionReader = new InputStreamReader(new FileInputStream(versionFile), Encodings.DEFAULT)) {
                installed = StringUtils.trim(ReaderUtils.readText(versionReader)).toString();
            }
        }
        // The install counts as current only when the recorded version matches exactly and a core
        // stdlib file exists, so a partly deleted tree is also rebuilt.
        boolean current = version.equals(installed)
                && new File(stdlibDir, "encodings/__init__.py").exists();

        if (!current) {
            // Deletes each file the iterator yields under documentsDirectory before extracting, so
            // files from an older runtime do not linger.
            FileTree stale = new FileTree(documentsDirectory);
            FileTreeIterator iterator = new FileTreeIterator(stale);
            while (iterator.hasNext()) {
                iterator.next().delete();
            }

            stdlibDir.mkdirs();
            InputStream stdlibStream = getAssets().open("python/stdlib.zip");
            // Wraps the asset stream in an 8 KB buffer unless it is already buffered.
            BufferedInputStream bufferedStdlib = stdlibStream instanceof BufferedInputStream
                    ? (BufferedInputStream) stdlibStream
                    : new BufferedInputStream(stdlibStream, 8192);
            try (ZipInputStream zip = new ZipInputStream(bufferedStdlib)) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    // Backslash separators in entry names become slashes, so they create
                    // subdirectories instead of odd file names.
                    File output = new File(stdlibDir, entry.getName().replace('\\', '/'));
                    // The trailing separator stops a sibling path such as python3.11x from passing
                    // the prefix test below.
                    String basePath = stdlibDir.getCanonicalPath() + File.separator;
                    // skip entries that would land outside the target directory
                    if (!output.getCanonicalPath().startsWith(basePath)) continue;
                    if (entry.isDirectory()) {
                        output.mkdirs();
                    } else {
                        File parent = output.getParentFile();
                        if (parent != null) {
                            parent.mkdirs();
                        }
                        // Overwrites any existing file; ZipInputStream reads only up to the end of
                        // the current entry.
                        try (FileOutputStream writer = new FileOutputStream(output)) {
                            Streams.copy(zip, writer);
                        }
                    }
                }
            }
            // Written after all entries, so an interrupted extraction leaves no matching version
            // and is redone on the next call.
            try (FileOutputStream versionOut = new FileOutputStream(versionFile)) {
                FileUtils.writeText(versionOut, version, Encodings.DEFAULT);
            }
        }

        File caBundle = new File(documentsDirectory, "ca.pem");
        // The bundle is reused for at most one day and is rebuilt when it is missing or older than
        // 86,400,000 ms.
        boolean caFresh = caBundle.exists()
                && (System.currentTimeMillis() - caBundle.lastModified())
                <= java.util.concurrent.TimeUnit.MILLISECONDS.convert(1L, java.util.concurrent.TimeUnit.DAYS);
        if (!caFresh) {
            // listFiles returns null when the system certificate folder is missing or unreadable;
            // that case becomes an empty list and so an empty bundle.
            File[] listed = new File("/system/etc/security/cacerts").listFiles();
            File[] files = listed != null ? listed : new File[0];
            File partial = new File(documentsDirectory, "ca.pem.part");
            // Certificates go to a .part file that is renamed onto ca.pem only after it is closed,
            // so ca.pem never holds a half-written bundle.
            try (OutputStream writer = new BufferedOutputStream(new FileOutputStream(partial), 8192)) {
                List<File> ordered = new ArrayList<>(Arrays.asList(files));
                FileComparator comparator = new FileComparator();
                ordered.sort(comparator);
                // Each certificate is appended followed by a newline; a file that cannot be read
                // is skipped rather than ending the build.
                for (File certificate : ordered) {
                    try {
                        writer.write(FileUtils.readBytes(certificate));
                        writer.write('\n');
                    } catch (Exception ignored) {
                    }
                }
            }
            //noinspection ResultOfMethodCallIgnored
            partial.renameTo(caBundle);
        }

        return true;
    }

    /**
     * Creates the multicast lock on first use and caches it in multicastLock. Because it is not
     * reference counted, one release undoes any number of acquires, and the isHeld checks make
     * repeated calls do nothing. Returns false if any step throws.
     */
    public final boolean setMulticastLockHeld(boolean held) {
        WifiManager.MulticastLock lock = multicastLock;
        try {
            if (held) {
                if (lock == null) {
                    WifiManager manager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                    lock = manager.createMulticastLock("sosu-recast");
                    lock.setReferenceCounted(false);
                    multicastLock = lock;
                }
                if (!lock.isHeld()) {
                    lock.acquire();
                }
            } else {
                if (lock != null && lock.isHeld()) {
                    lock.release();
                }
            }
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public final void onDestroy() {
        // A zero session id means no session was recorded, so no close broadcast is sent.
        // Otherwise audio-effect control panels are told that this app's session has ended.
        if (audioSessionId != 0) {
            sendBroadcast(
                    new Intent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION)
                            .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, audioSessionId)
                            .putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName())
            );
        }

        // Both locks are released before the activity is destroyed, so neither stays held
        // afterwards.
        setMulticastLockHeld(false);
        setWifiLockHeld(false);
        super.onDestroy();
    }

    /**
     * Same pattern as setMulticastLockHeld, with a high-performance Wi-Fi lock that is created on
     * first use and cached in wifiLock.
     */
    public final boolean setWifiLockHeld(boolean held) {
        WifiManager.WifiLock lock = wifiLock;
        try {
            if (held) {
                if (lock == null) {
                    WifiManager manager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                    lock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "sosu-playback");
                    lock.setReferenceCounted(false);
                    wifiLock = lock;
                }
                if (!lock.isHeld()) {
                    lock.acquire();
                }
            } else {
                if (lock != null && lock.isHeld()) {
                    lock.release();
                }
            }
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }
}
