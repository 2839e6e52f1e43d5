package com.calrotor.ydacommunity.view.pulltorefresh;

/**
 * Interface for a loading layout used by a pull-to-refresh view.
 * 
 */
public interface ILoadingLayout {

	/**
	 * All possible states of the Layout.
	 * 
	 */
	public enum State {

		/**
		 * System default
		 */
		NONE,

		/**
		 * When Layout is in this state, it means it's not used at present.
		 */
		RESET,

		/**
		 * When Layout is in this state, use can see the header or footer but
		 * can not trigger a refresh action.
		 */
		PULL_TO_REFRESH,

		/**
		 * When Layout is in this state, pulling the End/Header will release to
		 * refresh.
		 */
		RELEASE_TO_REFRESH,

		/**
		 * When Layout is in this state, Layout is refreshing.
		 */
		REFRESHING,

		/**
		 * When Layout is in this state, Layout is loading.
		 */
		@Deprecated
		LOADING,
		
		/**
		 * When Layout is in this state, Layout is no data,NO_MORE_DATA
		 */
		NO_MORE_DATA;
		
	}

	/**
	 * Sets the state of the loading layout. LOADING is deprecated, so new code should not pass it.
	 * NO_MORE_DATA is a separate state from RESET, not an alias for it.
	 */
	public void setState(State state);
	
	/**
	 * Get current state of the Loading Layout.
	 * 
	 * @return Current state of the Loading Layout.
	 */
	public State getState();

	/**
	 * Callback for base view has been scrolling.
	 * 
	 * @param value
	 *            - Position be currently scrolled to.
	 */
	public void onPull(float value);

	/**
	 * @return The content size of this adapter view.
	 */
	public int getContentSize() ;
}
