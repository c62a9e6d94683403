// Stand-in for a Play services API client connected to its service.
package app.services;

import com.google.android.gms.common.internal.a_2;

public class ServiceClient extends a_2 {
    private final ServiceProxy service;

    public ServiceClient(ServiceProxy service) {
        this.service = service;
    }

    @Override
    public Object o() {
        return service;
    }
}
