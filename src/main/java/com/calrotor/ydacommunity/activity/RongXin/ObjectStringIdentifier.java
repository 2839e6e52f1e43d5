package com.calrotor.ydacommunity.activity.RongXin;

/**
 * Interface that helps querying for an object in a collection and distinguish
 * two objects by id.
 */
public interface ObjectStringIdentifier {
	/**
	 * Two objects with the same id are treated as the same object.
	 */
	public String getId();
}
