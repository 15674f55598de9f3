package com.welmetia.arazinavigasyon;

import android.app.Application;
import android.os.Debug;

import app.kmz.AppSupport;

public final class WelmetiaApplication extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();
        // Terminates the process unless the signature check passes and no debugger is attached
        if (!AppSupport.isSignatureValid(this) || Debug.isDebuggerConnected() || Debug.waitingForDebugger()) {
            // Runs at process start, before any activity; killing its own pid here stops every
            // later component.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
