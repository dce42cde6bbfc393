/*
 * Launches the system confirmation screen when a PackageInstaller status broadcast says the user
 * must approve the install. Every other status, including a missing one that defaults to failure,
 * is ignored.
 */
package app.dravonor.sosu_music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;

import unnamed.IntentExtras;

public final class UpdateReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            // Android 13 and later read the nested intent through IntentExtras; older levels use
            // the untyped getParcelableExtra.
            Intent confirm = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? IntentExtras.readIntent(intent)
                    : intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (confirm != null) {
                // The new-task flag is needed because the activity is started from a receiver
                // context rather than from an activity.
                confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(confirm);
            }
        }
    }
}
