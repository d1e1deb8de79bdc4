// Stands in for the WebRTC media engine (org.webrtc), whose native code cannot load on the JVM.
// A camera capturer that opens no camera: while capturing it hands a plain frame of the requested size to its
// observer twice a second, and it reports its start, stop and camera switches.
package org.webrtc;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

class StandInCameraCapturer implements CameraVideoCapturer {
    private static final long FRAME_INTERVAL_MS = 500;
    private static final ScheduledExecutorService CAPTURE_THREAD = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "standin-camera");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final CameraEnumerator enumerator;
    private final CameraEventsHandler eventsHandler;
    private String deviceName;
    private CapturerObserver capturerObserver;
    private ScheduledFuture<?> capture;

    StandInCameraCapturer(String deviceName, CameraEventsHandler eventsHandler, CameraEnumerator enumerator) {
        this.deviceName = deviceName;
        this.eventsHandler = eventsHandler;
        this.enumerator = enumerator;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        this.capturerObserver = capturerObserver;
    }

    /**
     * Framerate is ignored: frames come every 500 ms from the shared daemon thread, and the start
     * is always reported as successful, whereas a real camera capturer can report that the camera
     * failed to open.
     */
    @Override
    public synchronized void startCapture(final int width, final int height, int framerate) {
        if (capture != null) {
            return;
        }
        if (eventsHandler != null) {
            eventsHandler.onCameraOpening(deviceName);
        }
        final CapturerObserver observer = capturerObserver;
        if (observer != null) {
            observer.onCapturerStarted(true);
        }
        capture = CAPTURE_THREAD.scheduleAtFixedRate(new Runnable() {
            private boolean first = true;

            @Override
            public void run() {
                if (first) {
                    first = false;
                    if (eventsHandler != null) {
                        eventsHandler.onFirstFrameAvailable();
                    }
                }
                if (observer != null) {
                    observer.onFrameCaptured(new VideoFrame(width, height, 0, System.nanoTime()));
                }
            }
        }, FRAME_INTERVAL_MS, FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    @Override
    public synchronized void stopCapture() {
        if (capture == null) {
            return;
        }
        capture.cancel(false);
        capture = null;
        if (capturerObserver != null) {
            capturerObserver.onCapturerStopped();
        }
        if (eventsHandler != null) {
            eventsHandler.onCameraClosed();
        }
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
        synchronized (this) {
            if (capture == null) {
                return;
            }
        }
        stopCapture();
        startCapture(width, height, framerate);
    }

    @Override
    public void dispose() {
        stopCapture();
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    /**
     * Only the stored name changes and no camera is reopened; the handler is called before this
     * method returns, while a real capturer switches on its camera thread.
     */
    @Override
    public synchronized void switchCamera(CameraSwitchHandler switchEventsHandler) {
        String[] names = enumerator.getDeviceNames();
        if (names.length < 2) {
            if (switchEventsHandler != null) {
                switchEventsHandler.onCameraSwitchError("No camera to switch to.");
            }
            return;
        }
        int current = 0;
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(deviceName)) {
                current = i;
            }
        }
        deviceName = names[(current + 1) % names.length];
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchDone(enumerator.isFrontFacing(deviceName));
        }
    }
}
