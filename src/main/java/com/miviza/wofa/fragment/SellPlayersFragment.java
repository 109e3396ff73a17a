/*
 * Shows the user's own players in a grid so that one can be picked for sale. The list comes from
 * HomeActivity's cached player list. When that cache is still null, the activity is asked to
 * refresh, and refreshPlayersData rebuilds the grid from the updated cache. The same adapter also
 * serves as the grid's item click listener.
 */
package com.miviza.wofa.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.activity.HomeActivity;
import com.miviza.wofa.adapter.ListGridSellPlayersAdapter;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;

import org.json.JSONException;
import org.json.JSONObject;

public class SellPlayersFragment extends WOFASupportFragment {

	View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		((HomeActivity) getActivity())
				.setScreenStatus(GeneralEnums.TRANSFERENCE_CENTER_SELL_PLAYER);
		view = inflater.inflate(R.layout.fragment_sell_players, container,
				false);

		// A null cache leaves the grid empty here and asks the activity to reload the data.
		if (((HomeActivity) getActivity()).getMyPlayersList() != null) {

			ListGridSellPlayersAdapter adapter = new ListGridSellPlayersAdapter(
					SellPlayersFragment.this,
					((HomeActivity) getActivity())
							.getMyPlayersList()
							.optJSONArray(
									HTTPValues.VAR_IN_JSON_PLAYER_LIST
											.getString()));

			((GridView) view.findViewById(R.id.grid_list_my_players_sell))
					.setAdapter(adapter);
			((GridView) view.findViewById(R.id.grid_list_my_players_sell))
					.setOnItemClickListener(adapter);

		}else{
			((HomeActivity) getActivity()).callRefreshDataFromBuyOrSell();
		}

		GeneralUtilitiesWOFA.setTypeFace(((ApplicationWOFA) getActivity()
				.getApplication()).getCustomTypeface(), (ViewGroup) view);

		return view;
	}

	@Override
	public void refreshPlayersData(JSONObject response) throws JSONException {

		super.refreshPlayersData(response);

		// Builds a new adapter from the activity's list instead of updating the old one. It needs
		// the view from onCreateView and a non-null list, or these calls throw.
		ListGridSellPlayersAdapter adapter = new ListGridSellPlayersAdapter(
				SellPlayersFragment.this,
				((HomeActivity) getActivity())
						.getMyPlayersList()
						.optJSONArray(
								HTTPValues.VAR_IN_JSON_PLAYER_LIST
										.getString()));

		((GridView) view.findViewById(R.id.grid_list_my_players_sell))
				.setAdapter(adapter);
		((GridView) view.findViewById(R.id.grid_list_my_players_sell))
				.setOnItemClickListener(adapter);

	}

	@Override
	public void taskSucess(HTTPValues serviceURL, Object response) {

	}

	@Override
	public void taskUnsuccess(HTTPValues serviceURL, Object response,
			Exception ex, int jsonErrorCode) {

	}

}
