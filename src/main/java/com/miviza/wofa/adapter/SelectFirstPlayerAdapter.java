/*
 * Shows a pageable list of players from a JSON array and reports the chosen one to its host
 * fragment. instantiateItem builds each page from one array element: name, age, photo, club and
 * country shields, skill icons and a category shield. onPageSelected records the visible index,
 * and a tap on the pulsing add button passes the player at that index to the parent fragment. The
 * three image-size arrays gate the image loads: a null array hides that image instead of loading
 * it.
 */
package com.miviza.wofa.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.ContinueRegisterFragment;
import com.miviza.wofa.fragment.WOFAFragment;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;
import com.miviza.wofa.utils.IconPagerAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectFirstPlayerAdapter extends PagerAdapter implements IconPagerAdapter, ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Host fragment: it supplies the activity for inflating pages and loading animations, and it
	 * receives the chosen player in onClick.
	 */
	WOFAFragment fragmentParent;
	JSONArray arrayData;
	int iconRes = R.drawable.item_dot_indicator;
	/**
	 * Page count, fixed from the array length in the constructor; setArrayData does not change it.
	 */
	int mCount = 0;
	/**
	 * Index of the page last reported by onPageSelected; it stays 0 until that callback runs, so
	 * the first player is the default selection.
	 */
	int currentIndex;
	/**
	 * Picks the category shield in loadShieldCateg.
	 */
	GeneralEnums swipeCateg;
	/**
	 * Target width and height passed to the image loader; null means that image is hidden.
	 */
	int[] dimImagePlayer = null;
	int[] dimImageCountry = null;
	int[] dimImageClub = null;
	public SelectFirstPlayerAdapter(WOFAFragment fragment, JSONArray array, GeneralEnums categ, int[] dimImages,
			int[] dimClub, int[] dimCountry) {
		this.fragmentParent = fragment;
		this.arrayData = array;
		this.mCount = arrayData.length();
		this.swipeCateg = categ;
		this.dimImagePlayer = dimImages;
		this.dimImageCountry = dimCountry;
		this.dimImageClub = dimClub;
	}
	/**
	 * Only swaps the array that later pages and getCurrentObject read; pages already built keep
	 * their contents.
	 */
	public void setArrayData(JSONArray array) {
		this.arrayData=array;
	}
	@Override
	public void destroyItem(View collection, int position, Object object) {
		((ViewPager) collection).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	/**
	 * Starts with all three skill icons hidden, then shows one icon for each recognised skill id
	 * found on the player.
	 */
	private void loadSkills(View layoutView, int position) throws JSONException {
		JSONArray arraySkill=arrayData.getJSONObject(position).optJSONArray(HTTPValues.VAR_IN_JSON_PLAYER_SKILL.getString());
		// A player sent without the skill array has no skills.
		int length=arraySkill==null?0:arraySkill.length();
		layoutView.findViewById(R.id.img_skill_1_player).setVisibility(View.GONE);
		layoutView.findViewById(R.id.img_skill_2_player).setVisibility(View.GONE);
		layoutView.findViewById(R.id.img_skill_3_player).setVisibility(View.GONE);
		layoutView.findViewById(R.id.text_skill_title).setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the title's space in the layout when the player has no
		// skills.
		if(length==0){
			layoutView.findViewById(R.id.text_skill_title).setVisibility(View.INVISIBLE);
		}else{
			for(int i=0;i<length;i++){
				// Ids other than the three below show no icon, and a repeated id just sets the
				// same icon visible again.
				switch (arraySkill.getJSONObject(i).optInt(HTTPValues.VAR_IN_JSON_PLAYER_SKILL_ID.getString())) {
				case 1:
					layoutView.findViewById(R.id.img_skill_2_player).setVisibility(View.VISIBLE);
					break;
				case 11:
					layoutView.findViewById(R.id.img_skill_3_player).setVisibility(View.VISIBLE);
					break;
				case 21:
					layoutView.findViewById(R.id.img_skill_1_player).setVisibility(View.VISIBLE);
					break;
				}
			}
		}
	}
	private void loadShieldCateg(View layoutView, int position) throws JSONException {
		// Only the bronze and silver categories set an image; any other category leaves the
		// layout's default shield.
		switch (this.swipeCateg) {
		case BRONZE_SWIPE:
			((ImageView)layoutView.findViewById(R.id.img_shield_categ)).setImageResource(R.drawable.inicio_wofa_13);
			break;
		case SILVER_SWIPE:
			((ImageView)layoutView.findViewById(R.id.img_shield_categ)).setImageResource(R.drawable.inicio_wofa_14);
			break;
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public Object instantiateItem(View collection, int position) {
		// Each call inflates a new page; nothing is recycled, and destroyItem removes the page
		// from the pager.
		View layoutView = fragmentParent.getActivity().getLayoutInflater()
				.inflate(R.layout.item_player_select_register, null);
		try {
			((TextView)layoutView.findViewById(R.id.text_name_player_select)).setText(arrayData.getJSONObject(position).optString(HTTPValues.VAR_IN_JSON_PLAYER_NAME.getString()));
			((TextView)layoutView.findViewById(R.id.text_age_digits)).setText(GeneralUtilitiesWOFA.calculateYearsFormat(arrayData.getJSONObject(position).optString(HTTPValues.VAR_IN_JSON_PLAYER_BIRTHDAY.getString())));
			
			String urlPic=arrayData.getJSONObject(position).optJSONObject(HTTPValues.VAR_IN_JSON_PLAYER_PHOTO.getString()).optString(HTTPValues.VAR_IN_JSON_PLAYER_PHOTO_BIG.getString());
			// The URL is stored as the view's tag and is also passed to searchForImageUI together
			// with the view.
			layoutView.findViewById(R.id.img_item_player_select).setTag(urlPic);
			// If no size is known yet, the image is hidden and no load starts; the setters below
			// only affect pages built after they are called.
			if(this.dimImagePlayer==null){
				layoutView.findViewById(R.id.img_item_player_select).setVisibility(View.INVISIBLE);
			}else{
				GeneralUtilitiesWOFA.searchForImageUI(urlPic,(ImageView)layoutView.findViewById(R.id.img_item_player_select),urlPic,GeneralEnums.FIT, this.dimImagePlayer);
			}
			
			String urlShieldClub=arrayData.getJSONObject(position).optJSONObject(HTTPValues.VAR_IN_JSON_CLUB.getString()).optString(HTTPValues.VAR_IN_JSON_CLUB_SHIELD.getString());
			layoutView.findViewById(R.id.img_team_1).setTag(urlShieldClub);
			if(dimImageClub==null){
				layoutView.findViewById(R.id.img_team_1).setVisibility(View.INVISIBLE);
			}else{
				GeneralUtilitiesWOFA.searchForImageUI(urlShieldClub, (ImageView)layoutView.findViewById(R.id.img_team_1), urlShieldClub, GeneralEnums.FIT, dimImageClub);
			}
			
			String urlShieldCountry=arrayData.getJSONObject(position).optJSONObject(HTTPValues.VAR_IN_JSON_COUNTRY.getString()).optString(HTTPValues.VAR_IN_JSON_COUNTRY_SHIELD.getString());
			layoutView.findViewById(R.id.img_team_2).setTag(urlShieldCountry);
			if(dimImageCountry==null){
				layoutView.findViewById(R.id.img_team_2).setVisibility(View.INVISIBLE);
			}else{
				GeneralUtilitiesWOFA.searchForImageUI(urlShieldCountry, (ImageView)layoutView.findViewById(R.id.img_team_2), urlShieldCountry, GeneralEnums.FIT, dimImageCountry);
			}
			
			this.loadSkills(layoutView, position);
			this.loadShieldCateg(layoutView, position);
			
			// The adapter itself handles the click and reads currentIndex, so the button acts on
			// the selected page, not on the page it was built for.
			layoutView.findViewById(R.id.button_add_player).setOnClickListener(this);
			Animation pulse=AnimationUtils.loadAnimation(fragmentParent.getActivity(), R.anim.beat_select_new_player);
			layoutView.findViewById(R.id.button_add_player).startAnimation(pulse);
			
		} catch (JSONException e) {
			// A JSON error stops filling the page partway through, but the page still gets the
			// typeface and is still added to the pager.
			e.printStackTrace();
		}
		GeneralUtilitiesWOFA.setTypeFace(((ApplicationWOFA)fragmentParent.getActivity().getApplication()).getCustomTypeface(), (ViewGroup)layoutView);
		((ViewPager) collection).addView(layoutView);
		return layoutView;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public int getIconResId(int index) {
		return iconRes;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		currentIndex=position;
		// Keeps currentIndex in step with the visible page, which getCurrentObject and onClick
		// rely on.
		System.out.println("page selected: "+currentIndex);
	}
	public JSONObject getCurrentObject() {
		JSONObject jobj;
		try {
			// Returns null when currentIndex has no element in the array, and the click handler
			// passes that null on to the fragment.
			jobj=(JSONObject) arrayData.get(currentIndex);
		} catch (JSONException e) {
			e.printStackTrace();
			jobj=null;
		}
		return jobj;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_add_player:
			((ContinueRegisterFragment)fragmentParent).selectPlayer(this.getCurrentObject());
			break;
		}
	}
	public void setDimImagePlayer(int[] dimImagePlayer) {
		this.dimImagePlayer=dimImagePlayer;
	}
	public void setDimImageCountry(int[] dimImageCountry) {
		this.dimImageCountry=dimImageCountry;
	}
	public void setDimImageClub(int[] dimImageClub) {
		this.dimImageClub=dimImageClub;
	}
}
