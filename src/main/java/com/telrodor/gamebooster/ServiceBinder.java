package com.telrodor.gamebooster;

import android.os.Binder;

/**
 * Returns the service instance it was built with.
 */
public class ServiceBinder extends Binder
{
	final MainAppService service;

	public ServiceBinder(MainAppService service)
	{
		super();
		this.service = service;
		return;
	}

	public MainAppService getService()
	{
		return this.service;
	}
}
