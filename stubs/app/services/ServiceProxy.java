// Stand-in for the generated AIDL proxy of a Play services service.
package app.services;

import android.os.IBinder;
import app.binder.BinderProxyBase;

public class ServiceProxy extends BinderProxyBase {
    public ServiceProxy(IBinder remote, String descriptor) {
        super(remote, descriptor);
    }
}
