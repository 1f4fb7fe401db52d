/*
 * Abstraction over whatever starts login screens for a result.
 */
package com.ralsadex.account.sdk;

import android.app.Activity;
import android.content.Intent;

public interface ActivityHost {

    Activity getActivity();

    void launch(Intent intent, int reqCode);
}
