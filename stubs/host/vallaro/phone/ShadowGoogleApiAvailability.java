// The phone's Google Play services, as the start command and the tests play them under Robolectric
// (Robolectric's own shadows-playservices is not served): present and up to date unless a test says
// otherwise.
package vallaro.phone;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    /** What isGooglePlayServicesAvailable answers; a test may set another ConnectionResult code. */
    public static int status = ConnectionResult.SUCCESS;

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return status;
    }

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        // Ignores minApkVersion, unlike the real method, which rejects older installed services.
        return status;
    }
}
