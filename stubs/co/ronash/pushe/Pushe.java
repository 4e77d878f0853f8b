// Stand-in for the Pushe push-notification SDK, which no registry here serves and which needs its
// maker's server. It keeps the one call the app makes and does nothing: no notifications arrive.
package co.ronash.pushe;

import android.content.Context;

public final class Pushe {
    private Pushe() {
    }

    public static void initialize(Context context, boolean showDialog) {
    }
}
