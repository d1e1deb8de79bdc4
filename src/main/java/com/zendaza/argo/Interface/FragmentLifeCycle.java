/*
 * Callbacks for a fragment: a tagged message with its payload map, plus resume and pause notices.
 */
package com.zendaza.argo.Interface;

import com.zendaza.argo.Others.FragmentMessage;

import java.util.HashMap;

public interface FragmentLifeCycle {

    void onMessage(FragmentMessage fragmentMessgae, HashMap<String, Object> map);

    void onResumeFragment();

    void onPauseFragment();

}
