/*
 * Splits an async job into a background run and a UI update that receives its result.
 */
package com.calrotor.ydacommunity.util;

import java.io.Serializable;

/**
 *          异步加载task
 */
public interface IAsynTask
{
	public Serializable run();
	public void updateUI(Serializable o);
}
