/*
 * Abstract support-library fragment whose subclasses must handle server success and failure
 * results, each tagged with its service value.
 */
package com.miviza.wofa.fragment;

import android.support.v4.app.Fragment;

import com.miviza.wofa.enums.HTTPValues;

public abstract class WOFAFragment extends Fragment{

	public abstract void taskSucess(HTTPValues serviceURL, Object response);

	public abstract void taskUnsuccess(HTTPValues serviceURL, Object response,
			Exception ex, int type);
	
	
}
