// Stand-in for androidx.media3 (the registries here do not serve it): names a session service that the app's
// manifest declares.
package androidx.media3.session;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

public final class SessionToken {
    final ComponentName componentName;

    /** Throws IllegalArgumentException when the manifest declares no such session service. */
    public SessionToken(Context context, ComponentName componentName) {
        // Unlike media3, library or browser services are not accepted.
        Intent intent = new Intent(MediaSessionService.SERVICE_INTERFACE).setPackage(componentName.getPackageName());
        boolean declared = false;
        for (ResolveInfo service : context.getPackageManager().queryIntentServices(intent, 0)) {
            declared |= service.serviceInfo.name.equals(componentName.getClassName());
        }
        if (!declared) {
            throw new IllegalArgumentException(componentName + " is not a declared session service");
        }
        this.componentName = componentName;
    }
}
