/*
 * A client in the same process can cast the IBinder it receives to this class and call getService
 * to reach the service object directly.
 */
package com.weldenia.faraqkitir2017;

import android.app.Service;
import android.os.Binder;

/**
 * Hands a bound service of this process to its clients.
 */
class ServiceBinder extends Binder {
    private final Service service;

    ServiceBinder(Service service) {
        this.service = service;
    }

    Service getService() {
        return service;
    }
}
