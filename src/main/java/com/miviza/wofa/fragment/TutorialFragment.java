/*
 * Shows one drawable, chosen by resource id, in an ImageView wrapped in a LinearLayout.
 * newInstance sets the id. onSaveInstanceState writes it under KEY_CONTENT, and onCreate reads it
 * back, so a recreated fragment shows the same image.
 */
package com.miviza.wofa.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miviza.wofa.R;

public class TutorialFragment extends Fragment{
	private static final String KEY_CONTENT = "TestFragment:Content";

	/**
	 * The id is kept only in the field, not in the arguments bundle, so the saved state is what
	 * carries it when the fragment is recreated.
	 */
	public static TutorialFragment newInstance(int content) {
	    TutorialFragment fragment = new TutorialFragment();
	    fragment.mContent = content;

	    return fragment;
	  }
	/**
	 * This default is used when the fragment is built without newInstance. mContent is saved with
	 * the fragment's state and read back when it is made again.
	 */
	private int mContent = R.drawable.ic_launcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The value is restored only when the key is present; otherwise the field keeps its
		// current value.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT))
			mContent = savedInstanceState.getInt(KEY_CONTENT);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		ImageView ima = new ImageView(getActivity());
		ima.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		ima.setImageResource(mContent);
		// MATRIX scaling draws the image at its own size from the top-left corner and does not fit
		// it to the view.
		ima.setScaleType(ImageView.ScaleType.MATRIX);
		// The ImageView is the only child of this wrapping layout, which is returned as the
		// fragment's view.
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));

		layout.addView(ima);
		return layout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putInt(KEY_CONTENT, mContent);
	}
	
}
