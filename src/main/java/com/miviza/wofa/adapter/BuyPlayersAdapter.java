/*
 * Shows players for sale one per page in a ViewPager, filling each page from a JSONArray entry,
 * and keeps the fragment's page counter and bronze, silver and gold category titles in step with
 * the selected page. instantiateItem builds a page's name, age, skills, prices and images. When
 * the user's level, computed from experience, reaches the player's level, it hides the
 * level-locked section. onPageSelected records currentIndex, which getCurrentObject reads, so the
 * buy button acts on the selected page. A buy tap checks the network, then compares the user's
 * coins with the level price or the full price and opens the confirm or not-enough-money dialog.
 */
package com.miviza.wofa.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.activity.WOFAActivity;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.WOFASupportFragment;
import com.miviza.wofa.fragment.dialog.ConfirmPlayerBuyDialog;
import com.miviza.wofa.fragment.dialog.NotEnoughMoneyDialog;
import com.miviza.wofa.fragment.dialog.NotifyLevelRequiredBuy;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;
import com.miviza.wofa.utils.IconPagerAdapter;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own page-change and click listener, so the counter and category titles only follow
 * swipes if it is also registered on the pager as a listener.
 */
public class BuyPlayersAdapter extends PagerAdapter implements IconPagerAdapter, ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Index of the selected page as reported by onPageSelected; it starts at 0, the page the pager
     * opens on, and getCurrentObject and every buy dialog read it.
     */
    int currentIndex;
    /**
     * Page count, read once from the array length in the constructor.
     */
    int mCount = 0;
    int iconRes = R.drawable.item_dot_indicator;
    /**
     * Target image sizes handed to the image loader; when one is null the matching image view is
     * made invisible instead of loaded.
     */
    int[] dimImagePlayer = null;
    int[] dimImageMatches = null;
    int[] dimImageClub = null;
    int[] dimImageCountry = null;
    SharedPreferences prefs;
    private String userToken;
    private String userId;

    private TextView textTitleBronze;
    private TextView textTitleSilver;
    private TextView textTitleGold;

    JSONArray arrayData;
    /**
     * Highlight colour for the selected category title; the other titles are reset to
     * colorTextWhite.
     */
    private int colorTextGold ;
    private int colorTextWhite;
    WOFASupportFragment fragmentParent;
    /**
     * Shows the 1-based number of the selected page next to the "/total" text set in the
     * constructor.
     */
    private TextView indicatorItem;

    Typeface typeface;


    /**
     * Must be built once the parent fragment's view exists, since it looks up the counter,
     * indicator and category title views there.
     */
    public BuyPlayersAdapter(WOFASupportFragment parent, JSONArray arrayData, int[] dimImagePlayers,
                             int[] dimImageClub, int[] dimCountry) {

        fragmentParent = parent;
        this.arrayData = arrayData;
        mCount = this.arrayData.length();

        dimImagePlayer = dimImagePlayers;
        dimImageCountry = dimCountry;
        this.dimImageClub = dimImageClub;

        ((TextView) parent.getView().findViewById(R.id.text_total_players)).setText("/" + String.valueOf(mCount));

        indicatorItem = ((TextView) parent.getView().findViewById(R.id.text_current_player));
        indicatorItem.setText("1");

        // Custom font, applied later to every inflated page.
        typeface = ((ApplicationWOFA)fragmentParent.getActivity().getApplication()).getCustomTypeface();

        prefs = fragmentParent.getActivity().getSharedPreferences(GeneralEnums.WOFA_PREFERENCES.toString(), Context.MODE_PRIVATE);
        userToken = prefs.getString(GeneralEnums.USER_TOKEN.toString(), "");
        userId = prefs.getString(GeneralEnums.USER_ID.toString(), "");



        textTitleBronze = (TextView) parent.getView().findViewById(R.id.text_bronze_indicator);
        textTitleSilver = (TextView) parent.getView().findViewById(R.id.text_silver_indicator);
        textTitleGold = (TextView) parent.getView().findViewById(R.id.text_gold_indicator);

        colorTextGold = parent.getResources().getColor(R.color.yellow_text);
        colorTextWhite = parent.getResources().getColor(R.color.white);

        // onPageSelected is not called for the page the pager opens on, so its category is lit here.
        if (mCount > 0) {
            changeTitleColorCateg(getCurrentObject().optInt(HTTPValues.VAR_IN_JSON_PLAYER_CATEG.getString()));
        }
    }


    /**
     * Swaps the array that pages and getCurrentObject read; mCount keeps the length taken in the
     * constructor.
     */
    public void setArrayData(JSONArray arrayData) {
        this.arrayData = arrayData;

    }

    /**
     * Removes a page view added by instantiateItem; the page's key object is the view itself.
     */
    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view as the key, so an identity comparison is
        // enough.
        return view == object;
    }

    /**
     * Shows up to three skill icons from the player's skill array, hiding all three first so only
     * icons for matched ids appear.
     */
    private void loadSkills(View view, int position) throws JSONException {
        JSONArray arraySkill = arrayData.getJSONObject(position).optJSONArray(HTTPValues.VAR_IN_JSON_PLAYER_SKILL.getString());
        // A player sent without the skill array has no skills.
        int length = arraySkill == null ? 0 : arraySkill.length();

        view.findViewById(R.id.img_player_skill_1).setVisibility(View.GONE);
        view.findViewById(R.id.img_player_skill_2).setVisibility(View.GONE);
        view.findViewById(R.id.img_player_skill_3).setVisibility(View.GONE);

        if (length == 0) {
            view.findViewById(R.id.text_dash_empty).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.text_dash_empty).setVisibility(View.GONE);

            for (int i = 0; i < length; i++) {
                // The skill id picks the slot: 1 shows slot 2, 11 shows slot 3 and 21 shows slot
                // 1. Other ids show nothing, so an array holding only such ids hides the dash and
                // shows no icon.
                switch (arraySkill.getJSONObject(i).optInt(HTTPValues.VAR_IN_JSON_PLAYER_SKILL_ID.getString())) {
                    case 1:
                        view.findViewById(R.id.img_player_skill_2).setVisibility(View.VISIBLE);
                        break;
                    case 11:
                        view.findViewById(R.id.img_player_skill_3).setVisibility(View.VISIBLE);
                        break;
                    case 21:
                        view.findViewById(R.id.img_player_skill_1).setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    /**
     * Loads the big player photo, the club shield and the country shield, storing each URL as its
     * view's tag. A missing photo, club or country object throws before the later images load, and
     * instantiateItem catches it.
     */
    private void loadImagesForPlayerInfo(JSONObject object, View v) throws JSONException {
        String urlPlayer = object.getJSONObject(HTTPValues.VAR_IN_JSON_PLAYER_PHOTO.getString()).getString(HTTPValues.VAR_IN_JSON_PLAYER_PHOTO_BIG.getString());
        if (dimImagePlayer == null) {
            v.findViewById(R.id.img_player).setVisibility(View.INVISIBLE);
        } else {
            GeneralUtilitiesWOFA.searchForImageUI(urlPlayer, (ImageView) v.findViewById(R.id.img_player), urlPlayer, GeneralEnums.FIT, dimImagePlayer);
        }
        v.findViewById(R.id.img_player).setTag(urlPlayer);

        String urlCLubTeam = object.getJSONObject(HTTPValues.VAR_IN_JSON_CLUB.getString()).getString(HTTPValues.VAR_IN_JSON_CLUB_SHIELD.getString());
        v.findViewById(R.id.img_team_player).setTag(urlCLubTeam);
        if (dimImageClub == null) {
            v.findViewById(R.id.img_team_player).setVisibility(View.INVISIBLE);
        } else {
            GeneralUtilitiesWOFA.searchForImageUI(urlCLubTeam, (ImageView) v.findViewById(R.id.img_team_player), urlCLubTeam, GeneralEnums.FIT, dimImageClub);
        }

        String urlCountry = object.getJSONObject(HTTPValues.VAR_IN_JSON_COUNTRY.getString()).getString(HTTPValues.VAR_IN_JSON_COUNTRY_SHIELD.getString());
        v.findViewById(R.id.img_player_country).setTag(urlCountry);
        if (dimImageCountry == null) {
            v.findViewById(R.id.img_player_country).setVisibility(View.INVISIBLE);
        } else {
            GeneralUtilitiesWOFA.searchForImageUI(urlCountry, (ImageView) v.findViewById(R.id.img_player_country), urlCountry, GeneralEnums.FIT, dimImageCountry);
        }
    }

    /**
     * Fills the required level, the level price and the full price; getString throws if any of
     * these keys is missing.
     */
    private void setPriceAndLevel(View view, JSONObject dataObject) throws JSONException {
        ((TextView) view.findViewById(R.id.text_level_to_buy)).setText(view.getResources().getString(R.string.text_level) + " " + dataObject.getString(HTTPValues.VAR_IN_JSON_PLAYER_LEVEL.getString()));
        ((TextView) view.findViewById(R.id.text_value_in_level)).setText(dataObject.getString(HTTPValues.VAR_IN_JSON_BUY_LVL_PRICE.getString()));
        ((TextView) view.findViewById(R.id.text_value_out_level)).setText(dataObject.getString(HTTPValues.VAR_IN_JSON_BUY_PRICE.getString()));
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        // Inflated with no parent; the view is added to the pager at the end of this method.
        View v = fragmentParent.getActivity().getLayoutInflater().inflate(R.layout.item_player_buy_slide, null);
        try {
            JSONObject dataObject = arrayData.getJSONObject(position);
            ((TextView) v.findViewById(R.id.text_player_name)).setText(dataObject.getString(HTTPValues.VAR_IN_JSON_PLAYER_NAME.getString()));

            loadSkills(v, position);
            ((TextView) v.findViewById(R.id.text_age)).setText(
                    GeneralUtilitiesWOFA.calculateYearsFormat(
                            arrayData.getJSONObject(position)
                                    .optString(HTTPValues.VAR_IN_JSON_PLAYER_BIRTHDAY.getString())));

            setPriceAndLevel(v, dataObject);
            // With no user object, the level section stays visible and both prices keep their own
            // values.
            JSONObject user = ((ApplicationWOFA)fragmentParent.getActivity().getApplication()).getUserObject();
            if (user != null) {
                // Example: experience 40 gives level 2, so a level 2 player has its level section
                // hidden and both price fields show the level price.
                int UserLevel = calculateLevel(user.getInt(HTTPValues.VAR_IN_JSON_USER_EXPERIENCE.getString()));
                int PlayerLevel = dataObject.getInt(HTTPValues.VAR_IN_JSON_PLAYER_LEVEL.getString());
                if (UserLevel >= PlayerLevel) {
                    hideLevelThings(v, dataObject);
                }
            }

            loadImagesForPlayerInfo(dataObject, v);

            v.findViewById(R.id.img_button_buy).setOnClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GeneralUtilitiesWOFA.setTypeFace(typeface, (ViewGroup) v);
        ((ViewPager) collection).addView(v);
        return v;
    }


    public String calculateLevel(String Experience){
        String result="";
        int Exp = Integer.parseInt(Experience);
        if(Exp<=9){
            result="0";
        }else
        {
            Exp=Exp-9;
            Exp = Exp/30;
            result = Exp+1+"";
        }

        return result;
    }

    /**
     * Runs when the user's level is high enough: hides the not-enough-level block and its
     * separator, and puts the level price into the full-price field as well.
     */
    private void hideLevelThings(View v, JSONObject dataObject) {
        v.findViewById(R.id.relative_not_level_enought).setVisibility(View.GONE);
        v.findViewById(R.id.dummy_separator_buy_player).setVisibility(View.GONE);
        try {
            ((TextView) v.findViewById(R.id.text_value_out_level)).setText(dataObject.getString(HTTPValues.VAR_IN_JSON_BUY_LVL_PRICE.getString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public int getIconResId(int index) {
        // Every page uses the same dot indicator icon.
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
        currentIndex = position;
        System.out.println("PAGE SELECTED: " + currentIndex);
        // The counter is 1-based: position 0 shows "1".
        indicatorItem.setText(String.valueOf(position + 1));
        changeTitleColorCateg(getCurrentObject().optInt(HTTPValues.VAR_IN_JSON_PLAYER_CATEG.getString()));
    }


    /**
     * Resets all three titles to white and hides their indicator images, then lights only the one
     * matching categ: 1 is bronze, 2 is silver, 3 is gold. Any other value, including the 0 that
     * optInt returns for a missing key, leaves all three unlit.
     */
    private void changeTitleColorCateg(int categ) {
        textTitleBronze.setTextColor(colorTextWhite);
        textTitleSilver.setTextColor(colorTextWhite);
        textTitleGold.setTextColor(colorTextWhite);

        ((LinearLayout)textTitleBronze.getParent()).findViewById(R.id.img_indicator_bronze).setVisibility(View.INVISIBLE);
        ((LinearLayout)textTitleSilver.getParent()).findViewById(R.id.img_indicator_silver).setVisibility(View.INVISIBLE);
        ((LinearLayout)textTitleGold.getParent()).findViewById(R.id.img_indicator_gold).setVisibility(View.INVISIBLE);


        switch (categ) {
            case 1:
                textTitleBronze.setTextColor(colorTextGold);
                ((LinearLayout)textTitleBronze.getParent()).findViewById(R.id.img_indicator_bronze).setVisibility(View.VISIBLE);
                break;
            case 2:
                textTitleSilver.setTextColor(colorTextGold);
                ((LinearLayout)textTitleSilver.getParent()).findViewById(R.id.img_indicator_silver).setVisibility(View.VISIBLE);
                break;
            case 3:
                textTitleGold.setTextColor(colorTextGold);
                ((LinearLayout)textTitleGold.getParent()).findViewById(R.id.img_indicator_gold).setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Returns the entry at currentIndex, or null when get throws, for example for an index past
     * the end of the array.
     */
    public JSONObject getCurrentObject() {
        JSONObject result = null;
        try {
            result = (JSONObject) arrayData.get(currentIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Passes the whole player JSON as a string, plus whether the level price applies, to a dialog
     * that cannot be cancelled by back or an outside touch.
     */
    private void showConfirmBuyDialog(boolean buyWithLevel) {
        ConfirmPlayerBuyDialog dialogBuy = new ConfirmPlayerBuyDialog();
        dialogBuy.setCancelable(false);
        Bundle args = new Bundle();
        args.putString(GeneralEnums.PLAYER_TO_BUY.toString(), getCurrentObject().toString());
        args.putBoolean(GeneralEnums.BUY_WITH_LEVEL.toString(), buyWithLevel);
        dialogBuy.setArguments(args);
        dialogBuy.show(fragmentParent.getActivity().getFragmentManager(), "confirm_buy");
    }

    private void showNotEnoughMoney() {
        new NotEnoughMoneyDialog().show(fragmentParent.getActivity().getFragmentManager(), "not_enough_money");
    }

    private void showLevelForbiddenBuyDialog() {
        NotifyLevelRequiredBuy dialogBuy = new NotifyLevelRequiredBuy();
        Bundle args = new Bundle();
        args.putString(GeneralEnums.PLAYER_TO_BUY.toString(), getCurrentObject().toString());
        dialogBuy.setArguments(args);
        dialogBuy.show(fragmentParent.getActivity().getFragmentManager(), "notify_level_buy");
    }


    /**
     * Runs on a buy tap. Without a network it shows the no-network message with a callback that
     * reruns this method. Otherwise it reads coins and experience from the application's user
     * object.
     */
    private void checkMoney() throws JSONException {
        if (!GeneralUtilitiesWOFA.isNetworkAvailable(fragmentParent.getActivity())) {
            ((WOFAActivity) fragmentParent.getActivity()).displayNoNetworkMessage(fragmentParent.getActivity(), new Callable<Void>() {

                @Override
                public Void call() throws Exception {
                    checkMoney();
                    return null;

                }
            });
        } else {
            //get user object with exp and money details
            JSONObject user = ((ApplicationWOFA)fragmentParent.getActivity().getApplication()).getUserObject();
            int coins = user.getInt(HTTPValues.VAR_IN_JSON_MONEY.getString());
            int exp = user.getInt(HTTPValues.VAR_IN_JSON_USER_EXPERIENCE.getString());
            int lvlPlayer = getCurrentObject().getInt(HTTPValues.VAR_IN_JSON_PLAYER_LEVEL.getString());
            // Example: experience 40 gives level 2. A level 2 player with a level price of 500
            // opens the confirm dialog with buyWithLevel true when the user has 600 coins, and the
            // not-enough-money dialog when the user has 400.
            if (lvlPlayer <= calculateLevel(exp)) {
//                we can buy normal
                int reqCoins = getCurrentObject().getInt(HTTPValues.VAR_IN_JSON_BUY_LVL_PRICE.getString());
                if (reqCoins > coins) {
                    showNotEnoughMoney();
                } else {
                    showConfirmBuyDialog(true);
                }
            } else {
//                level too low: buying without level uses the full price
                int reqCoins = getCurrentObject().getInt(HTTPValues.VAR_IN_JSON_BUY_PRICE.getString());
                if (reqCoins > coins) {
                    showNotEnoughMoney();
                } else {
                    showConfirmBuyDialog(false);
                }
            }
        }


    }

    /**
     * Maps experience to a level: 0 to 9 give 0, then each 30 points adds one, so 10 to 39 give 1
     * and 40 to 69 give 2; integer division floors each step.
     */
    public int calculateLevel(int Experience){
        int result=0;
        if(Experience<=9){
            result=0;
        }else
        {
            Experience=Experience-10;
            Experience = Experience/30;
            result = Experience+1;
        }

        return result;
    }


    @Override
    public void onClick(View v) {
        // Only the buy button is handled, and it acts on currentIndex, the selected page, rather
        // than on the view that was tapped.
        switch (v.getId()) {
            case R.id.img_button_buy:
                try {
                    checkMoney();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    /**
     * These setters only affect pages instantiated afterwards, since sizes are read when a page is
     * built.
     */
    public void setDimImagePlayer(int[] dimImagePlayer) {
        this.dimImagePlayer = dimImagePlayer;
    }

    public void setDimImageCountry(int[] dimImageCountry) {
        this.dimImageCountry = dimImageCountry;
    }

    public void setDimImageClub(int[] dimImageClub) {
        this.dimImageClub = dimImageClub;
    }

    public void setDimImageMatches(int[] dimImageMatches) {
        this.dimImageMatches = dimImageMatches;
    }
}
