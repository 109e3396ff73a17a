/*
 * Shows the terms of use in a TermsSlideFragment flagged with the isFormMain argument, plus a back
 * image that closes the screen; the network callbacks do nothing.
 */
package com.miviza.wofa.activity;

import android.os.Bundle;
import android.view.View;

import com.miviza.wofa.R;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.TermsSlideFragment;

public class UserConditions extends WOFAActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_conditions);

        TermsSlideFragment termsSlideFragment = new TermsSlideFragment();
        Bundle args = new Bundle();
        args.putBoolean("isFormMain", true);
        termsSlideFragment.setArguments(args);


        // Added only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, and adding again would stack a second copy.
        if (savedInstanceState == null){
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.user_conditions_container, termsSlideFragment)
                .commit ();
        }

        findViewById(R.id.img_back_user_conditions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void taskSucess(HTTPValues serviceURL, Object response) {

    }

    @Override
    public void taskUnsuccess(HTTPValues serviceURL, Object response, Exception e, int jsonErrorCode) {

    }
}
