// Stand-in for the Umeng feedback SDK's UMFeedbackService: not the real SDK. There is no SDK
// feedback screen here, so openUmengFeedbackSDK starts nothing; it records the caller in
// lastCaller so that a test can see feedback was reached.
package com.umeng.fb;

import android.content.Context;

public class UMFeedbackService {
    /** The context of the last openUmengFeedbackSDK call, null when never called. */
    public static Context lastCaller;

    public static void openUmengFeedbackSDK(Context context) {
        lastCaller = context;
    }
}
