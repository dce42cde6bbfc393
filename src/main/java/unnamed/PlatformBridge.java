/*
 * Wraps a single target object whose type depends on which interface method is called: a value for
 * getValue, a video source for onFrame, the main activity for onMethodCall, and another bridge for
 * onKeyEventReply. onMethodCall dispatches on a method name to Android audio, power, settings,
 * permission, install and lock calls, and in most branches answers through result right away.
 * preparePython instead passes result to a runnable on a new thread, and requestAudioAccess may
 * store it in the activity until the permission answer arrives. Several branches read and write
 * activity fields such as the audio session id, the pending permission result and the pending
 * link.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import app.dravonor.sosu_music.MainActivity;
import app.dravonor.sosu_music.UpdateReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;

@SuppressWarnings("all")
public final class PlatformBridge implements MethodCallHandler, KeyEventHandler, ValueSupplier, VideoSink {
   /**
    * Each method casts this to the type it needs, so calling a method meant for a different target
    * type fails with a ClassCastException.
    */
   public final Object target;

   public PlatformBridge(Object target) {
      this.target = target;
   }

   @Override
   public Object getValue(ValueScope scope) {
      // The scope argument is not used; the target itself is the value.
      return (ResolvedValue)this.target;
   }

   @Override
   public void onFrame(VideoFrame frame) {
      // Passes each frame straight on to the target source.
      VideoSource.deliverFrame((VideoSource)this.target, frame);
   }

   @Override
   public void onMethodCall(MethodCall call, MethodResult result) {
      // Every branch below works on this activity and its fields.
      MainActivity activity = (MainActivity)this.target;
      String method = call.method;
      // Names not listed fall through to notImplemented.
      switch(method) {
         case "audioOutput": {
            AudioManager manager = (AudioManager)activity.getSystemService("audio");
            AudioDeviceInfo device = null;
            // On API 33 and newer, asks which device media playback is routed to right now.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
               try {
                  List<AudioDeviceInfo> routed = manager.getAudioDevicesForAttributes(
                     new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build()
                  );
                  // Only the first routed device is considered.
                  AudioDeviceInfo current = routed.isEmpty() ? null : routed.get(0);
                  if (current != null) {
                     // Match the routed device against the listed outputs
                     for (AudioDeviceInfo candidate : manager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                        // A device counts as the same if its id matches, or if type and address
                        // both match; && binds tighter than ||.
                        if (candidate.getId() == current.getId()
                              || candidate.getType() == current.getType()
                              && Util.equal(candidate.getAddress(), current.getAddress())) {
                           // The listed output object is used rather than the routed one, so the
                           // type and name read below come from the same object.
                           device = candidate;
                           break;
                        }
                     }
                  }
               } catch (Exception ignored) {
               }
            }

            // Listed here for the fallback; also reached when the routed lookup threw, since the
            // catch above swallows any failure and leaves device null.
            AudioDeviceInfo[] outputs = manager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            if (device == null) {
               // Fall back to the first output of the preferred kinds, in order
               for (String preferred : Lists.asList(new String[]{"bluetooth", "wired", "usb", ""})) {
                  for (AudioDeviceInfo candidate : outputs) {
                     if (MainActivity.deviceTypeName(candidate.getType()).equals(preferred)) {
                        device = candidate;
                        break;
                     }
                  }

                  if (device != null) {
                     break;
                  }
               }
            }

            String kind;
            if (device != null) {
               kind = MainActivity.deviceTypeName(device.getType());
            } else {
               // With no matching output at all, the answer is the built-in speaker.
               kind = "speaker";
            }

            String productName = null;
            if (device != null) {
               CharSequence product = device.getProductName();
               if (product != null) {
                  // Product name is trimmed; a missing one becomes an empty string below.
                  productName = StringUtils.trim(product.toString()).toString();
               }
            }

            if (productName == null) {
               productName = "";
            }

            String name = null;
            // The name is left empty for the speaker and when the product name equals the phone's
            // own model; a bluetooth output named "Buds" gives kind "bluetooth" and name "Buds".
            if (!kind.equals("speaker") && !productName.equals(Build.MODEL)) {
               name = productName;
            }

            // The reply map always holds both keys, with an empty string in place of a null name.
            Map map = Util.mapOf(new Pair("kind", kind), new Pair("name", name != null ? name : ""));
            result.success(map);
            break;
         }
         case "audioSession": {
            // The session id is cached on the activity, so only the first call, or a call after a
            // failed attempt, generates a new one.
            int sessionId = activity.audioSessionId;
            int session = 0;
            if (sessionId != 0) {
               session = sessionId;
            } else {
               AudioManager manager = (AudioManager)activity.getSystemService("audio");
               activity.audioSessionId = manager.generateAudioSessionId();
               // A non-positive id is stored as 0 and reported as 0, so the next call tries again.
               if (activity.audioSessionId <= 0) {
                  activity.audioSessionId = 0;
               } else {
                  // Announces the new session so audio effect apps can attach to it as music
                  // playback; this is sent once per generated id.
                  activity.sendBroadcast(
                     new Intent("android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION")
                        .putExtra("android.media.extra.AUDIO_SESSION", activity.audioSessionId)
                        .putExtra("android.media.extra.PACKAGE_NAME", activity.getPackageName())
                        .putExtra("android.media.extra.CONTENT_TYPE", AudioEffect.CONTENT_TYPE_MUSIC)
                  );
                  session = activity.audioSessionId;
               }
            }

            // Answers with 0 when no valid session exists.
            result.success(session);
            break;
         }
         case "batteryUnrestricted": {
            PowerManager powerManager = (PowerManager)activity.getSystemService("power");
            // True when the system exempts this package from battery optimizations.
            Boolean unrestricted = powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
            result.success(unrestricted);
            break;
         }
         case "deviceName": {
            String settingsName = null;
            try {
               // Prefers the user-set device name from global settings; any failure reading it is
               // ignored.
               settingsName = Settings.Global.getString(activity.getContentResolver(), "device_name");
            } catch (Exception ignored) {
            }

            String deviceName;
            // A blank or missing setting falls back to manufacturer plus model.
            if (settingsName != null && !StringUtils.isBlank(settingsName)) {
               deviceName = StringUtils.trim(settingsName).toString();
            } else {
               String manufacturer = Build.MANUFACTURER;
               if (manufacturer.length() > 0) {
                  // Upper-cases only the first letter of the manufacturer.
                  manufacturer = String.valueOf(manufacturer.charAt(0)).toUpperCase(Locale.ROOT) + manufacturer.substring(1);
               }

               // With manufacturer "acme", model "Acme X1" is kept as is because the
               // case-insensitive prefix matches, while model "X1" gives "Acme X1".
               String model = Build.MODEL;
               // Avoid repeating the manufacturer when the model already starts with it
               if (model.regionMatches(true, 0, manufacturer, 0, manufacturer.length())) {
                  deviceName = model;
               } else {
                  deviceName = manufacturer + " " + model;
               }
            }

            result.success(deviceName);
            break;
         }
         case "hasAudioAccess": {
            String permission;
            // The permission to check depends on the API level: READ_MEDIA_AUDIO from 33,
            // READ_EXTERNAL_STORAGE before.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
               permission = "android.permission.READ_MEDIA_AUDIO";
            } else {
               permission = "android.permission.READ_EXTERNAL_STORAGE";
            }

            Boolean granted = activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            result.success(granted);
            break;
         }
         case "hasAutostart": {
            String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
            // True only for the listed manufacturer names, compared in lower case.
            Boolean hasAutostart = manufacturer.equals("") || manufacturer.equals("redmi") || manufacturer.equals("poco");
            result.success(hasAutostart);
            break;
         }
         case "installUpdate": {
            // The reply is a status string: "missing" for no path or no file, "permission" when
            // the user was sent to settings, empty after a committed session, otherwise the
            // exception message or "error".
            String path = (String)call.argument("path");
            String status = "missing";
            if (path != null) {
               File file = new File(path);
               if (file.exists()) {
                  // Without install permission nothing is installed; the settings screen for this
                  // package is opened and the caller has to try again after the user allows it.
                  if (!activity.getPackageManager().canRequestPackageInstalls()) {
                     // Installing from this app must be allowed first
                     Intent intent = (new Intent(
                           "android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + activity.getPackageName())
                        ))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     // FLAG_ACTIVITY_NEW_TASK is added on the intent above.
                     activity.startActivity(intent);
                     status = "permission";
                  } else {
                     try {
                        PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
                        // A full install session tied to this app's own package name.
                        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                        params.setAppPackageName(activity.getPackageName());
                        // The session id is used again below as the PendingIntent request code.
                        int sessionId = installer.createSession(params);
                        PackageInstaller.Session session = installer.openSession(sessionId);

                        try {
                           FileInputStream input = new FileInputStream(file);

                           try {
                              // One entry covering the whole file length is written into the
                              // session.
                              OutputStream output = session.openWrite("sosu.apk", 0L, file.length());

                              try {
                                 // Data is flushed to disk with fsync before the stream is closed.
                                 Streams.copy(input, output);
                                 session.fsync(output);
                              } catch (Throwable t) {
                                 Streams.closeSuppressed(output, t);
                                 throw t;
                              }

                              // On success the output is closed before the input, the reverse of
                              // opening; on failure each stream is closed with the error kept as
                              // primary and rethrown.
                              output.close();
                           } catch (Throwable t) {
                              Streams.closeSuppressed(input, t);
                              throw t;
                           }

                           input.close();
                           int flags;
                           // From API 31 a PendingIntent must state its mutability; it is mutable
                           // so the installer can add its status extras.
                           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                              flags = PendingIntent.FLAG_MUTABLE;
                           } else {
                              flags = 0;
                           }

                           // The install status is delivered to UpdateReceiver
                           session.commit(
                              PendingIntent.getBroadcast(activity, sessionId, new Intent(activity, UpdateReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | flags)
                                 .getIntentSender()
                           );
                        } catch (Throwable t) {
                           // Any failure after the session opens abandons it so the partial write
                           // is dropped, then rethrows to the outer catch, which turns the error
                           // into the status.
                           session.abandon();
                           Streams.closeSuppressed(session, t);
                           throw t;
                        }

                        // Closing after commit releases this handle; the install itself goes on in
                        // the system.
                        session.close();
                        // An empty status means committed, not installed; the outcome arrives
                        // later at the receiver.
                        status = "";
                     } catch (Exception e) {
                        // Errors become the status string rather than a failed reply, so the
                        // caller always gets success.
                        String message = e.getMessage();
                        if (message != null) {
                           status = message;
                        } else {
                           status = "error";
                        }
                     }
                  }
               }
            }

            result.success(status);
            break;
         }
         case "moveToBack": {
            // Passing true moves the whole task back even when this activity is not its root.
            Boolean moved = activity.moveTaskToBack(true);
            result.success(moved);
            break;
         }
         case "multicastLock": {
            Boolean held = (Boolean)call.argument("");
            // A missing argument counts as false, which asks for the lock to be released.
            Boolean locked = activity.setMulticastLockHeld(held != null ? held : false);
            result.success(locked);
            break;
         }
         case "musicFolder": {
            // Public Music directory on shared storage, as an absolute path.
            String musicPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
            result.success(musicPath);
            break;
         }
         case "nativeLibraryDir": {
            String nativeLibraryDir = activity.getApplicationInfo().nativeLibraryDir;
            result.success(nativeLibraryDir);
            break;
         }
         case "openAppSettings": {
            Boolean opened = activity.openAppSettings();
            result.success(opened);
            break;
         }
         case "openAutostart": {
            // Opens a vendor autostart screen by explicit component; this start throws when no
            // such activity is installed.
            Intent intent = (new Intent())
               .setComponent(
                  new ComponentName(
                     "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"
                  )
               );
            // Reported false only when both the vendor screen and the app settings fallback fail.
            boolean opened = true;
            try {
               activity.startActivity(intent);
            } catch (Exception e) {
               // Fall back to the app settings screen
               if (!activity.openAppSettings()) {
                  opened = false;
               }
            }

            result.success(opened);
            break;
         }
         case "openBatterySettings": {
            // Opens the system list of battery optimization exemptions.
            Intent intent = new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
            boolean opened = true;
            try {
               activity.startActivity(intent);
            } catch (Exception e) {
               // Fall back to the app settings screen
               if (!activity.openAppSettings()) {
                  opened = false;
               }
            }

            result.success(opened);
            break;
         }
         case "preparePython": {
            String home = (String)call.argument("home");
            if (home == null) {
               result.success(false);
            } else {
               // The work runs on a new thread and the runnable receives result; a missing home
               // answers false at once.
               new Thread(new PrepareRunnable(activity, home, result)).start();
            }
            break;
         }
         case "requestAudioAccess": {
            int sdk = Build.VERSION.SDK_INT;
            String permission;
            if (sdk >= Build.VERSION_CODES.TIRAMISU) {
               permission = "android.permission.READ_MEDIA_AUDIO";
            } else {
               permission = "android.permission.READ_EXTERNAL_STORAGE";
            }

            // Three outcomes: "granted" right away, "pending" while an earlier request still
            // waits, or the request is started and the reply deferred.
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
               result.success("granted");
            } else if (activity.pendingPermissionResult != null) {
               result.success("pending");
            } else {
               // Answered once the permission request completes
               activity.pendingPermissionResult = result;
               // Uses the activity's shared request code so its permission callback can find the
               // stored result.
               activity.requestPermissions(new String[]{permission}, MainActivity.PENDING_PERMISSION_REQUEST);
            }
            break;
         }
         case "requestBatteryUnrestricted": {
            // Asks the user directly to exempt this package, not just to open the list.
            Intent intent = new Intent(
               "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", Uri.parse("package:" + activity.getPackageName())
            );
            boolean opened = true;
            try {
               activity.startActivity(intent);
            } catch (Exception e) {
               // Fall back to the app settings screen
               if (!activity.openAppSettings()) {
                  opened = false;
               }
            }

            result.success(opened);
            break;
         }
         case "takeLink": {
            // Hands out the stored link, or null when there is none.
            String link = activity.pendingLink;
            result.success(link);
            // Cleared after replying so the same link is delivered only once.
            activity.pendingLink = null;
            break;
         }
         case "wifiLock": {
            Boolean held = (Boolean)call.argument("");
            Boolean locked = activity.setWifiLockHeld(held != null ? held : false);
            result.success(locked);
            break;
         }
         default:
            result.notImplemented();
      }
   }

   @Override
   public void onKeyEventReply(Object reply) {
      // Here the target is another bridge whose own target is the key event receiver.
      PlatformBridge outer = (PlatformBridge)this.target;
      boolean handled = false;
      // A null reply or unreadable JSON leaves handled false, and the receiver is told so either
      // way.
      if (reply != null) {
         try {
            handled = ((JSONObject)reply).getBoolean("handled");
         } catch (JSONException e) {
            Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
         }
      }

      ((KeyEventReceiver)outer.target).setHandled(handled);
   }
}
