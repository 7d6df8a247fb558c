/*
 * SurfaceView whose dedicated render thread drives native Vulkan code through FTTJNI. UI-thread
 * callbacks for pause, resume, surface creation, surface destruction and resize set flags under
 * one static lock, wake the thread and then block until it acknowledges the change or exits. The
 * render thread sleeps on that lock until it is unpaused and has a surface of positive size. It
 * then reports surface gain, loss or size change to native code and calls FTTJNI.step once per
 * pass outside the lock. Detaching from the window stops the thread, and the next attach starts a
 * new one.
 */
package com.lannotro.ftt;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.ref.WeakReference;

public class VulkanSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * The thread holds only this weak reference, so it does not keep the view alive. Every use
     * checks for null or assumes the view still exists.
     */
    private WeakReference<VulkanSurfaceView> weakSelf = new WeakReference<>(this);
    /**
     * Set on detach and consumed on the next attach to decide whether a fresh thread is needed.
     */
    private boolean needsRecreate;

	private RenderThread renderThread;

	/**
	 * The callback is registered before the thread starts, so no surface event is missed. The new
	 * thread blocks at once, because it starts waiting for a surface with zero size.
	 */
	public VulkanSurfaceView(Context context) {
		super(context);
        DebugLog.debug("VkSurfaceView", "init starting vulkan thread");
		getHolder().addCallback(this);

        // Create and start the render thread.
        renderThread = new RenderThread(weakSelf);
        renderThread.start();
	}

	/**
	 * Blocks the caller until the render thread has observed the pause or exited.
	 */
	public void onPause() {
        DebugLog.debug("VkSurfaceView", "onPause");
		renderThread.onPause();
	}


	public void onResume() {
        DebugLog.debug("VkSurfaceView", "onResume");
		renderThread.onResume();
	}

    /**
     * Stops the render thread if the view is collected while the thread still runs, blocking until
     * it exits.
     */
    protected void finalize() throws Throwable {
        try {
            DebugLog.debug("VkSurfaceView", "finalize");
            if (renderThread != null) {
                renderThread.requestExitAndWait();
                DebugLog.debug("VkSurfaceView", "requestExitAndWait completed");
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * On the first attach needsRecreate is still false, so the thread started in the constructor
     * is kept.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DebugLog.debug("VkSurfaceView", "onAttachedToWindow");
        if (needsRecreate) {
            // The previous thread was stopped on detach, so create a new RenderThread.
            DebugLog.debug("VkSurfaceView", "onAttachedToWindow creating vulkan thread");
            renderThread = new RenderThread(weakSelf);
            renderThread.start();
        }
        needsRecreate = false;
    }

    /**
     * The thread is stopped and joined on its exited flag before super runs, so native code is
     * told of surface loss before the view leaves the window.
     */
    protected void onDetachedFromWindow() {
        DebugLog.debug("VkSurfaceView", "onDetachedFromWindow");
        if (renderThread != null) {
            DebugLog.debug("VkSurfaceView", "onDetachedFromWindow destroying vulkan thread");
            renderThread.requestExitAndWait();
        }
        needsRecreate = true;
        super.onDetachedFromWindow();
    }

    /**
     * Empty hook, called on the render thread outside the lock after a surface is acquired
     * (firstDraw) or after a size change (sizeChanged).
     */
    protected void onRenderStateChanged(boolean firstDraw, boolean sizeChanged, int width, int height)
    {

    }

    /**
     * Forwards the new size and blocks until the thread has stepped a frame at that size or cannot
     * render.
     */
    public void surfaceChanged(SurfaceHolder aHolder, int aFormat, int aWidth, int aHeight) {
        DebugLog.debug("VkSurfaceView", "onWindowResize");
		renderThread.onWindowResize(aWidth, aHeight);
	}

	public void surfaceCreated(SurfaceHolder aHolder) {
        DebugLog.debug("VkSurfaceView", "surfaceCreated");
		renderThread.surfaceCreated();
	}

	public void surfaceDestroyed(SurfaceHolder aHolder) {
        DebugLog.debug("VkSurfaceView", "surfaceDestroyed");
		// Blocks until the thread has told native code the surface is lost, so the surface is not
		// torn down while native code still holds it.
		renderThread.surfaceDestroyed();
	}

    /**
     * Static, so every RenderThread of every view shares this one monitor and notifyAll wakes
     * waiters belonging to other views too.
     */
    private final static RenderLock renderLock = new RenderLock();
    private static class RenderLock {
        /**
         * Sets exited under the lock and wakes every waiter, so blocked onPause, onResume, surface
         * and exit calls all return once the thread ends.
         */
        public synchronized void notifyThreadExited(RenderThread aThread) {
            aThread.exited = true;
            notifyAll();
        }
    }

    /**
     * All mutable fields below are read and written only while holding renderLock.
     */
    static class RenderThread extends Thread {
        RenderThread(WeakReference<VulkanSurfaceView> weakSelf) {
            super();
            this.weakSelf = weakSelf;
        }

        // Waits under the lock until rendering is possible, then steps the native side once per pass
        private void renderLoop() throws InterruptedException {

            // wantRenderNotification is raised when a resize is handled, and after the following
            // step doRenderNotification raises it again. The next pass under the lock then sets
            // renderComplete, so a resizer is released only after a frame was stepped at the new
            // size.
            boolean wantRenderNotification = false;
            boolean doRenderNotification = false;
            // Starting at 0 means the first renderable pass with a positive size always differs.
            // The surface is then lost and reacquired right after its first acquisition.
            int lastWidth = 0;
            int lastHeight = 0;
            while (true) {
                boolean doSurfaceCreated;
                boolean doSizeChanged;
                // All state decisions happen under the lock; hooks and FTTJNI.step run after it is
                // released, so UI-thread callers can change flags during a step.
                synchronized (renderLock) {
                    doSurfaceCreated = false;
                    while (true) {
                        // Checked first so an exit request wins over every other state change.
                        // A thread that exits holding a surface tells native code it is lost.
                        if (shouldExit) {
                            // Native code is told of loss only if a surface is still held, so loss
                            // is never reported twice.
                            if (!waitingForSurface) {
                                waitingForSurface = true;
                                FTTJNI.onVulkanSurfaceLost();
                            }
                            return;
                        }
                        // The pause state follows the request, and notifyAll wakes onPause or
                        // onResume waiting for this change.
                        if (paused != pauseRequested) {
                            paused = pauseRequested;
                            DebugLog.debug("VkThread", "mPaused is now " + paused);
                            renderLock.notifyAll();
                        }
                        // On losing the surface, native code is told once and waitingForSurface is
                        // raised, which releases a blocked surfaceDestroyed.
                        if (!hasSurface && !waitingForSurface) {
                            if (!waitingForSurface) {
                                waitingForSurface = true;
                                FTTJNI.onVulkanSurfaceLost();
                                DebugLog.debug("VkThread", "mWaitingForSurface is now " + waitingForSurface);
                            }
                            renderLock.notifyAll();
                        }
                        // Passes the holder's current surface and the main activity to native
                        // code, then clears waitingForSurface to release a blocked surfaceCreated.
                        if (hasSurface && waitingForSurface) {
                            // Surface is reacquired.
                            DebugLog.debug("VkThread", "Surface reacquired");
                            FTTJNI.onVulkanSurfaceAcquired(weakSelf.get().getHolder().getSurface(), FTTMainActivity.instance);
                            waitingForSurface = false;
                            renderLock.notifyAll();
                            doSurfaceCreated = true;
                        }

                        if (doRenderNotification) {
                            renderComplete = true;
                            DebugLog.debug("VkThread", "mRenderComplete is now" + renderComplete);
                            renderLock.notifyAll();
                            wantRenderNotification = false;
                            doRenderNotification = false;
                        }
                        // If nothing can render, the loop falls to wait; otherwise it leaves the
                        // inner loop to run one step.
                        if (shouldRender()) {
                            if (sizeChanged) {
                                // The surface is recreated only when the dimensions really differ.
                                // A repeat surfaceChanged with the same size, for example
                                // 1080x1920 twice, skips recreation but still waits for a render
                                // notification.
                                if (lastWidth != w || lastHeight != h) {
                                    DebugLog.debug("VkThread", "Recreating vulkan surface as a result of size change");
                                    lastWidth = w;
                                    lastHeight = h;
                                    FTTJNI.onVulkanSurfaceLost();
                                    FTTJNI.onVulkanSurfaceAcquired(weakSelf.get().getHolder().getSurface(), FTTMainActivity.instance);
                                }
                                sizeChanged = false;
                                DebugLog.debug("VkThread", "Noticed that we want render notification due to size change");
                                wantRenderNotification = true;
                                doSizeChanged = true;
                            } else {
                                doSizeChanged = false;
                            }
                            renderLock.notifyAll();
                            break;
                        }
                        // Releases the lock until a UI-thread call or notifyThreadExited notifies
                        // it; every state change ends with notifyAll, so the loop re-checks all
                        // conditions.
                        renderLock.wait();
                    }
                } // end of synchronized(renderLock)

                // Hooks run outside the lock and are skipped if the view has already been
                // collected.
                if (doSurfaceCreated) {
                    VulkanSurfaceView view = weakSelf.get();
                    if (view != null) {
                        view.onRenderStateChanged(true, false, lastWidth, lastHeight);
                    }
                }

                if (doSizeChanged) {
                    VulkanSurfaceView view = weakSelf.get();
                    if (view != null) {
                        view.onRenderStateChanged(false, true, lastWidth, lastHeight);
                    }
                }

                // Pauses 0 ms plus 300000 ns, that is 0.3 ms, before every step.
                Thread.sleep(0, 300000);

                FTTJNI.step();

                // Armed after the step, so renderComplete is set on the next pass only once a
                // frame has run since the resize.
                if (wantRenderNotification) {
                    DebugLog.debug("VkThread", "Going to send render notification");
                    doRenderNotification = true;
                }
            }
        }

        /**
         * False until the first surfaceChanged delivers a size, because w and h start at 0; also
         * false while paused or without a surface.
         */
        private boolean shouldRender() {
            return (!paused) && hasSurface && (w > 0) && (h > 0);
        }

        /**
         * Clears the pause request and renderComplete, then waits until the thread is no longer
         * paused, a render notification arrives or the thread exits. An interrupt is recorded
         * again on the thread and waiting continues.
         */
        public void onResume()
        {
            DebugLog.debug("VkThread", "onResume start");
            synchronized (renderLock) {
                DebugLog.debug("VkThread", "onResume set mRequestPaused");
                pauseRequested = false;
                renderComplete = false;
                renderLock.notifyAll();
                while (!exited && paused && !renderComplete) {
                    try {
                        renderLock.wait();
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }

                DebugLog.debug("VkThread", "onResume completed");
                return;
            }
        }

        /**
         * Sets shouldExit, which the render loop checks before anything else, and waits until
         * notifyThreadExited sets exited.
         */
        public void requestExitAndWait()
        {
            DebugLog.debug("VkThread", "requestExitAndWait start");
            synchronized (renderLock) {
                DebugLog.debug("VkThread", "requestExitAndWait set mShouldExit");
                shouldExit = true;
                renderLock.notifyAll();
                while (! exited) {
                    try {
                        renderLock.wait();
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }
                DebugLog.debug("VkThread", "requestExitAndWait completed");
                return;
            }
        }

        /**
         * Returns once the thread has acquired the surface, which clears waitingForSurface, or has
         * exited.
         */
        public void surfaceCreated() {
            DebugLog.debug("VkThread", "surfaceCreated start");
            synchronized (renderLock) {
                DebugLog.debug("VkThread", "surfaceCreated set mHasSurface");
                hasSurface = true;
                renderLock.notifyAll();
                while((waitingForSurface) && (!exited)) {
                    try {
                        renderLock.wait();
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }
                DebugLog.debug("VkThread", "surfaceCreated completed");
                return;
            }
        }

        /**
         * Returns once waitingForSurface is true. If the thread never acquired a surface it
         * already is true, so the call returns at once.
         */
        public void surfaceDestroyed() {
            DebugLog.debug("VkThread", "surfaceDestroyed start");
            synchronized (renderLock) {
                DebugLog.debug("VkThread", "surfaceDestroyed set mHasSurface");
                hasSurface = false;
                renderLock.notifyAll();
                while((!waitingForSurface) && (!exited)) {
                    try {
                        renderLock.wait();
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }
                DebugLog.debug("VkThread", "surfaceDestroyed completed");
                return;
            }
        }

        /**
         * The finally block marks the thread as exited on a normal return, an interrupt or an
         * exception, so blocked UI-thread calls never wait forever.
         */
        public void run() {
            setName("VkThread " + getId());
            try
            {
                renderLoop();
            } catch (InterruptedException ex) {
                // fall through and exit normally
            } finally {
                renderLock.notifyThreadExited(this);
            }
        }

        /**
         * Sets the pause request and waits until the thread copies it into paused or exits.
         */
        public void onPause() {
            DebugLog.debug("VkThread", "onPause start");
            synchronized (renderLock) {
                DebugLog.debug("VkThread", "onPause set mRequestPaused");
                pauseRequested = true;
                renderLock.notifyAll();
                while ((! exited) && (! paused)) {
                    try {
                        renderLock.wait();
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }
                DebugLog.debug("VkThread", "onPause completed");
            }
        }

        /**
         * Stores the new size and marks it changed. It then waits until a frame was stepped at the
         * new size, or the thread is paused, has no surface, has a zero size or has exited.
         */
        public void onWindowResize(int width, int height) {
            DebugLog.debug("VkThread", "onWindowResize start");
            synchronized (renderLock) {
                DebugLog.debug("VkThread", "onWindowResize set width and height");
                w = width;
                h = height;
                sizeChanged = true;
                renderComplete = false;

                renderLock.notifyAll();

                while (!exited && !paused && !renderComplete && shouldRender()) {
                    try {
                        renderLock.wait();
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }

                DebugLog.debug("VkThread", "onWindowResize completed");
                return;
            }
        }

        private boolean shouldExit;
        private boolean exited;
        private boolean pauseRequested;
        private boolean paused;
        private boolean hasSurface;
        private boolean renderComplete;

        /**
         * Starts true, so the first renderable pass goes through the size-change path and later
         * sends a render notification.
         */
        private boolean sizeChanged = true;
        private int w = 0;
        private int h = 0;
        /**
         * Starts true, so the thread behaves as if it holds no surface and the first surface
         * acquires rather than reports loss.
         */
        private boolean waitingForSurface = true;
        private WeakReference<VulkanSurfaceView> weakSelf;
    }
}
