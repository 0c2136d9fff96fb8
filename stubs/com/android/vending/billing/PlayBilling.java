// Stand-in for Google Play in-app billing: there is no store here, so every purchase answers unpaid.
package com.android.vending.billing;

import android.app.Activity;

public class PlayBilling {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    /** The store that purchases go to. */
    public static PlayBilling store = new PlayBilling();

    /** Answers the billing response code for buying sku. */
    public int purchase(Activity activity, String sku) {
        return RESULT_USER_CANCELED;
    }
}
