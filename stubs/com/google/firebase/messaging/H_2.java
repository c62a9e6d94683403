// Stand-in for FirebaseMessaging's WithinAppServiceConnection.BindRequest (renamed): the intent sent
// to the service and b, the task finished when it is handled.
package com.google.firebase.messaging;

import android.content.Intent;
import tasks.ResultTask;

public final class H_2 {
    public final Intent a;
    public final ResultTask b = new ResultTask();

    public H_2(Intent intent) {
        this.a = intent;
    }
}
