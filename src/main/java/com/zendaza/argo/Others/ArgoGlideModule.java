package com.zendaza.argo.Others;

import app.version.ObjectHolder;

import android.content.Context;

import r1.g_2;
import r1.h_2;

import z1.e_2;
import z1.f_2;

public class ArgoGlideModule {
    /**
     * maxMemory is in KB; a 256 MB heap gives 262144 KB, so the memory cache gets one eighth,
     * 32768 KB.
     */
    private final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
    private final int cacheSize = maxMemory / 8;
    /**
     * 10 MB in bytes, 10485760.
     */
    private final int DISK_CASH_SIZE = 1024 * 1024 * 10; // ディスクキャッシュサイズ 10MB

    public void registerComponents(Context context, g_2 glide){

    }

    public void applyOptions(Context context, h_2 builder){
        // ディスクキャッシュとメモリキャッシュのサイズをセッティング
        builder.h = new e_2(new ObjectHolder(context), DISK_CASH_SIZE);
        builder.d = new f_2(cacheSize);
    }
}
