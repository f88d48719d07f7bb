/*
 * Lists a fixed set of ranking types and opens the Ranking screen for the one tapped. onCreate
 * binds the RANKINGS array through a private adapter, which writes each type's displayName into a
 * recycled row. onItemClick reads the type back from the adapter by position and logs a tracking
 * event for it. It then sets the application-wide isBackKeyPressed flag to True and starts Ranking
 * with the type as an extra.
 */
package zendalix.live.activity.root;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import zendalix.live.PTLApplication;
import zendalix.live.R;
import zendalix.live.activity.base.Ranking;
import zendalix.live.enums.IsBackKeyPressed;
import zendalix.live.enums.RankingType;
import zendalix.live.enums.RootActivity;
import zendalix.live.utils.activity.RootActivityBase;
import zendalix.live.view.NavBar;

public class RankingsList extends RootActivityBase implements
		AdapterView.OnItemClickListener {
	/**
	 * Array order sets the row order and the positions that onItemClick resolves. A type added
	 * here is tracked only if trackWithCategoryAndLocation has a case for it.
	 */
	private static final RankingType[] RANKINGS = new RankingType[] {
			RankingType.AtpSingles, RankingType.AtpDoubles,
			RankingType.AtpDoublesTeam,
			RankingType.WtaSingles, RankingType.WtaDoubles,
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rankingslistform);

		NavBar navBar = (NavBar) findViewById(R.id.NavBar);
		navBar.setTitle("Rankings");
		navBar.setIsBackButtonVisible(false);
		navBar.setIsRefreshButtonVisible(false);
		navBar.setSelectedItem(RootActivity.Ranking);

		ListView listView = (ListView) findViewById(R.id.RankingsListView);
		listView.setAdapter(new RankingsListAdapter(this,
				R.layout.rankingslistitem, RANKINGS));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter is the one set in onCreate, so getItem(position) returns RANKINGS[position];
		// for example, a tap on the third row yields AtpDoublesTeam.
		RankingsListAdapter adapter = (RankingsListAdapter) parent.getAdapter();
		RankingType selectedRanking = adapter.getItem(position);

		trackWithCategoryAndLocation(selectedRanking);

		Intent launchActivity = new Intent(this, Ranking.class);
		// The enum travels as a Serializable extra under "selectedRanking", and a reader must use
		// that same key.
		launchActivity.putExtra("selectedRanking", selectedRanking);
		PTLApplication
				.getPTLApplication(getApplicationContext()).constants.isBackKeyPressed = IsBackKeyPressed.True;
		startActivity(launchActivity);

		// Override the default slide animation with slide_in_right and
		// slide_out_left
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Keeps its own reference to the backing array so that getView can index it directly by
	 * position.
	 */
	private class RankingsListAdapter extends ArrayAdapter<RankingType> {
		private RankingType[] rankingsList;
		private Context context;

		public RankingsListAdapter(Context context, int resource, RankingType[] objects) {
			super(context, resource, objects);

			rankingsList = objects;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			// Reuses the recycled row when the list offers one and inflates a new row only
			// otherwise. The null parent means no parent supplies layout parameters to the row
			// root.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.rankingslistitem, null);
			}

			String text = rankingsList[position].displayName;

			// When a type has no displayName or the row lacks the text view, a recycled row keeps
			// its previous text.
			if (text != null) {
				TextView listItem = (TextView) view
						.findViewById(R.id.RankingsListItem);
				if (listItem != null) {
					listItem.setText(text);
				}
			}

			return view;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Maps each ranking type to a short location code under category "Rankings"; for example,
	 * AtpSingles logs "ATPS". Cases also exist for types outside RANKINGS, and any type not named
	 * reaches default and logs nothing.
	 */
	private void trackWithCategoryAndLocation(RankingType selectedRanking) {
		switch (selectedRanking) {
		case AtpDoubles:
			PTLApplication.getPTLApplication(getApplicationContext())
					.nielsenTracking
					.trackWithCategoryAndLocation("Rankings", "ATPD");
			break;
		case AtpDoublesTeam:
			PTLApplication.getPTLApplication(getApplicationContext())
					.nielsenTracking
					.trackWithCategoryAndLocation("Rankings", "ATPT");
			break;
		case AtpSingles:
			PTLApplication.getPTLApplication(getApplicationContext())
					.nielsenTracking
					.trackWithCategoryAndLocation("Rankings", "ATPS");
			break;
		case AtpSinglesRaceToLondon:
			PTLApplication.getPTLApplication(getApplicationContext())
					.nielsenTracking
					.trackWithCategoryAndLocation("Rankings", "ATPSR");
			break;
		case AtpSinglesRaceToMilan:
			PTLApplication.getPTLApplication(getApplicationContext())
					.nielsenTracking
					.trackWithCategoryAndLocation("Rankings", "ATPNG");
			break;
		case WtaDoubles:
			PTLApplication.getPTLApplication(getApplicationContext())
					.nielsenTracking
					.trackWithCategoryAndLocation("Rankings", "WTAD");
			break;
		case WtaDoublesRaceToShenzhen:
			PTLApplication.getPTLApplication(getApplicationContext())
					.nielsenTracking
					.trackWithCategoryAndLocation("Rankings", "WTAT");
			break;
		case WtaSingles:
			PTLApplication.getPTLApplication(getApplicationContext())
					.nielsenTracking
					.trackWithCategoryAndLocation("Rankings", "WTAS");
			break;
		case WtaSinglesRaceToShenzhen:
			PTLApplication.getPTLApplication(getApplicationContext())
					.nielsenTracking
					.trackWithCategoryAndLocation("Rankings", "WTASR");
			break;
		default:
			break;
		}
	}
}
