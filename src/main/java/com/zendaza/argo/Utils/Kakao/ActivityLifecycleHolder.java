package com.zendaza.argo.Utils.Kakao;

import adinit.InitListener;

/**
 * A no-op listener passed to the ads initializer; it adds no behavior.
 */
public final class ActivityLifecycleHolder implements InitListener {}
