/*
 * Binder for local binding that hands clients the MainAppService instance directly.
 */
package com.telrodor.gamebooster;

import android.os.Binder;

public class ServiceBinder extends Binder
{
	final MainAppService service;

	public ServiceBinder(MainAppService service)
	{
		this.service = service;
	}

	public MainAppService getService()
	{
		return this.service;
	}
}
