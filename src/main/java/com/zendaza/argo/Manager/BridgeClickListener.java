/*
 * Forwards a dialog button click, with its dialog and button id, to one of three handlers chosen
 * by the mode fixed at construction.
 */
package com.zendaza.argo.Manager;

import dramerex.yd0;

import android.content.DialogInterface;

import com.zendaza.argo.Base.BaseActivity;

import java.util.concurrent.atomic.AtomicInteger;

public final class BridgeClickListener implements DialogInterface.OnClickListener
{
	public final int mode;
	/**
	 * Its runtime type must match mode: a BaseActivity for modes 0 and 1, an AtomicInteger for any
	 * other mode, or the cast in onClick throws.
	 */
	public final Object target;

	public BridgeClickListener(int mode, Object t) 
	{
		this.mode = mode;
		target = t;
	}

	@Override
	public final void onClick(DialogInterface dl, int btnId)
	{
		switch (mode)
		{
			case 0:
				DirectCallBridgeManger.confirmChangeDirectCall((BaseActivity)target, dl, btnId);
				return;
			case 1:
				DirectCallBridgeManger.rejectDirectCallFromDialog((BaseActivity)target, dl, btnId);
				return;
			default:
				yd0.a((AtomicInteger)target, dl, btnId);
				return;
		}
	}
}
