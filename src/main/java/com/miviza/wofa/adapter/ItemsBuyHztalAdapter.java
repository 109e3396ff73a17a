/*
 * Fills a horizontal list of items to buy from a JSON array and handles taps on its rows. Each
 * entry's product type decides whether the row is drawn as a coin pack by loadCoins or as a super
 * goal by loadSuperGoal. getView inflates item_to_buy only for new rows, caches the child views in
 * a ViewHolder and adds a press-scale animation. onItemClick reads the stored user id and token.
 * It then calls the BuyCoinsFragment method for free items, asks for confirmation before running
 * BuySuperGoalTask, or gets a Google Play buy intent and passes it to
 * BuyCoinsFragment.continuePurchase. focusedChild carries the last pressed row from the touch
 * listener to releaseFocusedChild.
 */
package com.miviza.wofa.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.activity.HomeActivity;
import com.miviza.wofa.asynctask.BuySuperGoalTask;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.BuyCoinsFragment;
import com.miviza.wofa.fragment.WOFASupportFragment;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemsBuyHztalAdapter extends BaseAdapter
		implements
			AdapterView.OnItemClickListener {
	private JSONArray itemsBuyArray;
	private LayoutInflater layoutInflater;
	private WOFASupportFragment parentFragment;
	/**
	 * Reloaded from shared preferences on every click, and empty when nothing is stored.
	 */
	private String userToken, userId;
	Typeface typeface;
	SharedPreferences prefs = null;
	/**
	 * The row that last got ACTION_DOWN, kept so releaseFocusedChild can scale it back up later.
	 */
	View focusedChild = null;

	/**
	 * Holds the views of both layouts, coin pack and super goal, because a recycled row can show
	 * either type.
	 */
	private static class ViewHolder {
		TextView textTitleItem;
		ImageView imgCoins1;
		ImageView imgCoins2;
		ImageView imgCoins3;
		ImageView imgCoins4;
		ImageView imgCoinTitle;
		ImageView imgCoinsVal;
		LinearLayout layoutSuperGoal;
		TextView textSuperGoalQty;
		TextView textRealValToBuy;
	}

	public ItemsBuyHztalAdapter(JSONArray arrayItems, WOFASupportFragment fragment) {
		this.itemsBuyArray = arrayItems;
		this.parentFragment = fragment;
		this.layoutInflater = parentFragment.getActivity().getLayoutInflater();
		this.typeface = ((ApplicationWOFA) parentFragment.getActivity().getApplication()).getCustomTypeface();
	}

	/**
	 * Both animations are loaded once for each listener, and each new row gets its own listener
	 * from getView.
	 */
	public void makeImageViewScaleOnClick(final View imageView) {
		imageView.setOnTouchListener(new View.OnTouchListener() {
			final Animation _animUp = AnimationUtils.loadAnimation(imageView.getContext(),
					R.anim.anim_scale_up);
			final Animation _animDown = AnimationUtils.loadAnimation(imageView.getContext(),
					R.anim.anim_scale_down);

			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN :
						view.startAnimation(_animDown);
						Log.i("shrink", "down");
						focusedChild = view;
						view.invalidate();
						break;
					case MotionEvent.ACTION_CANCEL : {
						Log.i("shrink", "cancel");
						view.startAnimation(_animUp);
						view.invalidate();
						break;
					}
					case MotionEvent.ACTION_UP : {
						Log.i("shrink", "up");
						view.startAnimation(_animUp);
						view.invalidate();
						break;
					}
					default : {
						Log.i("shrink", "default");
						break;
					}
				}
				// Returning false leaves the touch unconsumed, so the list still receives it and
				// can report the item click.
				return false;
			}
		});
	}

	@Override
	public int getCount() {
		return this.itemsBuyArray.length();
	}

	@Override
	public Object getItem(int position) {
		return itemsBuyArray.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Does nothing when no row is pressed, and clears the reference afterwards so a second call
	 * does not animate again.
	 */
	public void releaseFocusedChild() {
		if (focusedChild != null) { // TODO: aplicarlo a todos los layout dentro del listview
			focusedChild.startAnimation(AnimationUtils.loadAnimation(focusedChild.getContext(),
					R.anim.anim_scale_up));
			focusedChild.invalidate();
			focusedChild = null;
		}
	}

	private void loadHolder(ViewHolder holder, View convertView) {
		holder.textTitleItem = (TextView) convertView.findViewById(R.id.title);
		holder.imgCoins1 = (ImageView) convertView.findViewById(R.id.img_coins_buy_1);
		holder.imgCoins2 = (ImageView) convertView.findViewById(R.id.img_coins_buy_2);
		holder.imgCoins3 = (ImageView) convertView.findViewById(R.id.img_coins_buy_3);
		holder.imgCoins4 = (ImageView) convertView.findViewById(R.id.img_coins_buy_4);
		holder.textRealValToBuy = (TextView) convertView.findViewById(R.id.text_value_to_buy);
		holder.imgCoinsVal = (ImageView) convertView.findViewById(R.id.img_coin_val);
		holder.imgCoinTitle = (ImageView) convertView.findViewById(R.id.img_coin_1);
		holder.layoutSuperGoal = (LinearLayout) convertView
				.findViewById(R.id.layout_super_goal_pack_detail);
		holder.textSuperGoalQty = (TextView) convertView.findViewById(R.id.text_super_goal_pack_x);
	}

	/**
	 * Rows are recycled between types, so this hides all four coin images and shows the super goal
	 * block, undoing whatever loadCoins set.
	 */
	private void loadSuperGoal(ViewHolder holder, int position) {
		holder.textTitleItem.setText(holder.textTitleItem.getContext()
				.getString(R.string.text_super_gol_buy));
		holder.imgCoins1.setVisibility(View.INVISIBLE);
		holder.imgCoins2.setVisibility(View.INVISIBLE);
		holder.imgCoins3.setVisibility(View.INVISIBLE);
		holder.imgCoins4.setVisibility(View.INVISIBLE);
		holder.layoutSuperGoal.setVisibility(View.VISIBLE);
		holder.imgCoinTitle.setVisibility(View.GONE);
		// Made visible again first, because a recycled row that last showed a free super goal has
		// this icon hidden.
		holder.imgCoinsVal.setVisibility(View.VISIBLE);
		try {
			holder.textSuperGoalQty.setText("x"
					+ itemsBuyArray.getJSONObject(position).getInt(
							HTTPValues.VAR_IN_JSON_POINTS_PACK.getString()));
			String Value = String.valueOf(itemsBuyArray.getJSONObject(position).getInt(
					HTTPValues.VAR_IN_JSON_PRICE_PACK.getString()));
			// The price is read as an int and compared as text: 0 shows the free label with no
			// coin icon, and 50 shows "50" next to the coin icon; a points value of 3 shows "x3"
			// above.
			if (!Value.trim().equals("0")) {
				holder.textRealValToBuy.setText(String.valueOf(itemsBuyArray.getJSONObject(position)
						.getInt(HTTPValues.VAR_IN_JSON_PRICE_PACK.getString())));
			} else {
				holder.textRealValToBuy.setText(R.string.text_free_super_goal);
				holder.imgCoinsVal.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the coin count and a real-money price, and hides the super goal block a recycled row
	 * may still show.
	 */
	private void loadCoins(ViewHolder holder, int position) {
		holder.layoutSuperGoal.setVisibility(View.INVISIBLE);
		holder.imgCoinTitle.setVisibility(View.VISIBLE);
		holder.imgCoinsVal.setVisibility(View.GONE);
		try {
			int imageNum = itemsBuyArray.getJSONObject(position).getInt(
					HTTPValues.VAR_IN_JSON_IMAGE_NUM.getString());
			holder.imgCoins1.setVisibility(View.INVISIBLE);
			holder.imgCoins2.setVisibility(View.INVISIBLE);
			holder.imgCoins3.setVisibility(View.INVISIBLE);
			holder.imgCoins4.setVisibility(View.INVISIBLE);
			// Image numbers 0 to 3 show imgCoins1 to imgCoins4, and any other value falls back to
			// imgCoins1.
			switch (imageNum) {
				case 0 :
					holder.imgCoins1.setVisibility(View.VISIBLE);
					break;

				case 1 :
					holder.imgCoins2.setVisibility(View.VISIBLE);
					break;
				case 2 :
					holder.imgCoins3.setVisibility(View.VISIBLE);
					break;
				case 3 :
					holder.imgCoins4.setVisibility(View.VISIBLE);
					break;
				default :
					holder.imgCoins1.setVisibility(View.VISIBLE);
					break;
			}
			// Formatted with the device locale's grouping, so 12000 coins shows as "12,000" in an
			// English locale.
			holder.textTitleItem.setText(NumberFormat.getIntegerInstance(Locale.getDefault()).format(
					itemsBuyArray.getJSONObject(position).getInt(
							HTTPValues.VAR_IN_JSON_COINS.getString())));
			JSONObject googleObject = null;
			// A missing Google data object throws here and is ignored, which leaves googleObject
			// null and shows the free label.
			try {
				googleObject = itemsBuyArray.getJSONObject(position).getJSONObject(
						HTTPValues.VAR_IN_JSON_DATA_FROM_GOOGLE.getString());
			} catch (JSONException e) {
			}
			if (googleObject != null) {
				String currencyCode = googleObject.getString("price_currency_code");
				NumberFormat priceFormat = NumberFormat.getInstance(Locale.getDefault());
				// The currency's usual decimal places are set as the minimum, so a USD price of
				// exactly 1 shows "1.00" and not "1".
				priceFormat.setMinimumFractionDigits(Currency.getInstance(currencyCode).getDefaultFractionDigits());
				// Google prices come in micros: 990000 divided by 1000000 gives 0.99, shown as
				// "USD 0.99".
				holder.textRealValToBuy.setText(currencyCode + " "
						+ priceFormat.format(googleObject.getLong("price_amount_micros") / 1000000d));
			} else {
				holder.textRealValToBuy.setText(R.string.text_free_super_goal);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new rows are inflated, given a holder and given the touch animation, so a recycled
		// row never gets a second listener.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_to_buy, null);
			holder = new ViewHolder();
			loadHolder(holder, convertView);
			convertView.setTag(holder);
			makeImageViewScaleOnClick(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Setting the view depending on the type
		if (itemsBuyArray.optJSONObject(position).optInt(
				HTTPValues.VAR_IN_JSON_TYPE_PRODUCT.getString()) == HTTPValues.VAR_IN_JSON_COINS_TYPE
				.getInteger()) {
			loadCoins(holder, position);
		} else if (itemsBuyArray.optJSONObject(position).optInt(
				HTTPValues.VAR_IN_JSON_TYPE_PRODUCT.getString()) == HTTPValues.VAR_IN_JSON_SUPER_GOAL_TYPE
				.getInteger()) {
			loadSuperGoal(holder, position);
		}
		// Applied to the whole row on every bind, covering the text set by either loader.
		GeneralUtilitiesWOFA.setTypeFace(typeface, (ViewGroup) convertView);
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// Reads the user id and token on every click and keeps them in fields, where the confirm
		// button's listener later picks them up.
		prefs = parentFragment.getActivity().getSharedPreferences(
				GeneralEnums.WOFA_PREFERENCES.toString(), Context.MODE_PRIVATE);
		userToken = prefs.getString(GeneralEnums.USER_TOKEN.toString(), "");
		userId = prefs.getString(GeneralEnums.USER_ID.toString(), "");
		try {
			final Integer type = ((JSONObject) getItem(position)).getInt(HTTPValues.VAR_IN_JSON_TYPE_PRODUCT
					.getString());
			// getString turns a numeric price into text, so a stored 0 matches "0" and free super
			// goals skip the confirmation dialog.
			if (type == HTTPValues.VAR_IN_JSON_SUPER_GOAL_TYPE.getInteger()) {
				if (((JSONObject) getItem(position)).getString(
						HTTPValues.VAR_IN_JSON_PRICE_PACK.getString()).trim().equals("0")) {
					((BuyCoinsFragment) parentFragment).ShowAddForSuperGoals();
				} else {
					// Reuses the cancel-bet dialog layout, with its title and subtitle texts
					// replaced further down.
					View dialogView = layoutInflater.inflate(R.layout.dialog_cancel_bet, null);
					Button yesButton = (Button) dialogView.findViewById(R.id.button_yes);
					final Dialog confirmDialog = new Dialog(layoutInflater.getContext());
					confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					confirmDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					// Not cancelable, so the back key and outside taps do not close the dialog;
					// only its three buttons do.
					confirmDialog.setCancelable(false);
					yesButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final BuySuperGoalTask task = new BuySuperGoalTask(parentFragment,
									HTTPValues.SERVICE_BUY_SUPER_GOALS);
							try {
								// The item's "id" is read when Yes is tapped, from the position
								// captured when the dialog opened.
								confirmDialog.dismiss();
								task.execute(userId, userToken, ((JSONObject) getItem(position))
										.getString("id"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					
					// The return and cancel buttons both only close the dialog, with no request
					// sent.
					dialogView.findViewById(R.id.button_return_to_home).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									confirmDialog.dismiss();
								}
							});
					
					dialogView.findViewById(R.id.button_cancel_return_bet).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									confirmDialog.dismiss();
								}
							});
					
					((TextView) dialogView.findViewById(R.id.text_title_cancel_bet))
							.setText(R.string.text_confirm_exchange_supergoal_title);
					((TextView) dialogView.findViewById(R.id.text_subtitle_cancel_bet))
							.setText(R.string.text_confirm_exchange_supergoal);
					yesButton.setText(R.string.text_yes);
					confirmDialog.setContentView(dialogView);
					confirmDialog.show();
				}
			} else { // REVIEW: es una moneda
			
				// A JSONException while reading the price is swallowed here, so the click goes on
				// to the paid Google Play path below.
				try {
					if (((JSONObject) getItem(position)).getString(HTTPValues.VAR_IN_JSON_PRICE_PACK.getString()).trim()
							.equals("0")) {
						((BuyCoinsFragment) parentFragment)
								.ShowAddForCoins(((JSONObject) getItem(position)).getString(
										HTTPValues.VAR_IN_JSON_COINS.getString()).trim());
						return;
					}
				} catch (JSONException e) {
				}
				// A missing Google data object throws here and is caught below, so no buy intent
				// is requested. The buy intent call uses in-app billing API version 3 with the
				// "inapp" item type.
				final JSONObject objectToBuy = ((JSONObject) getItem(position)).getJSONObject(HTTPValues.VAR_IN_JSON_DATA_FROM_GOOGLE
						.getString());
				// -- PUCHASE DIALOG
				Bundle buyIntentBundle = ((HomeActivity) parentFragment.getActivity())
						.getmService().getBuyIntent(
								3,
								parentFragment.getActivity().getPackageName(),
								objectToBuy.getString("productId"),
								"inapp", "payload_test");
				
				((BuyCoinsFragment) parentFragment).continuePurchase(buyIntentBundle, objectToBuy);
			}
		} catch (JSONException e1) {
			// JSON errors and remote service errors are only logged, so a failed tap leaves the
			// screen unchanged.
			e1.printStackTrace();
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
	}
}
