/*
 * Lists player profiles for the player ids given in the intent. onCreate reads the ranking type,
 * position and ids, starts PlayersModel with them and registers as its observer. Each notification
 * is moved to the UI thread, where loadPlayers copies the model's players into the adapter and the
 * flipper switches to its second child. Refreshing is resumed in onResume and stopped in onPause,
 * and the model is closed in onDestroy.
 */
package zendalix.live.activity.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import zendalix.live.R;
import zendalix.live.classes.PlayerItem;
import zendalix.live.enums.RankingType;
import zendalix.live.enums.RootActivity;
import zendalix.live.model.PlayersModel;
import zendalix.live.utils.ImageCache;
import zendalix.live.utils.activity.ActivityBase;
import zendalix.live.view.NavBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class Players extends ActivityBase implements Observer
{
ViewAnimator viewFlipper;
ListView playersListView;
PlayersAdapter playersAdapter;
PlayersModel playersModel;
Boolean isDoubles = false;
/**
 * Stays Undefined when the intent has no "RankingType". Every adapter row reads it for the label
 * text and to pick the placeholder photo.
 */
RankingType rankingType = RankingType.Undefined;
/**
 * Shown unchanged as the ranking of every row; it stays empty when "Position" is absent.
 */
String position = "";

@Override
protected void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
	
	setContentView(R.layout.playersform);
	
	Bundle bundle = getIntent().getExtras();
	if (bundle != null) {
		if (bundle.containsKey("RankingType")) {
			rankingType = (RankingType)bundle.getSerializable("RankingType");
		}
		if (bundle.containsKey("Position")) {
			position = bundle.getString("Position");
		}
	}
	
	NavBar navbar = (NavBar)findViewById(R.id.NavBar);
	navbar.setTitle("Players");
	navbar.setIsBackButtonVisible(true);
	navbar.setBackButtonTitle("Back");
	navbar.setIsRefreshButtonVisible(false);
	navbar.setSelectedItem(RootActivity.None);
	
	viewFlipper = (ViewAnimator)findViewById(R.id.PlayersViewFlipper);
	playersListView = (ListView)findViewById(R.id.PlayersListView);
	
	// The adapter starts empty; with notify-on-change set, each clear or add in loadPlayers
	// refreshes the list view.
	playersAdapter = new PlayersAdapter(this, R.layout.playersitem, new ArrayList<PlayerItem>());
	playersListView.setAdapter(playersAdapter);
	playersAdapter.setNotifyOnChange(true);
	
	playersModel = new PlayersModel(this);
	playersModel.addObserver(this);
	
	// Init is called only when extras exist. IsDoubles defaults to false when absent, and a
	// missing PartnerId arrives as null.
	if (bundle != null)
	{
		isDoubles = bundle.getBoolean("IsDoubles");
		String playerId = bundle.getString("PlayerId");
		String partnerId = bundle.getString("PartnerId");
		playersModel.Init(isDoubles, playerId, partnerId);
	}
}

@Override
protected void onResume()
{
	super.onResume();
	
	if (playersModel != null)
	{
		playersModel.resumeRefreshing();
	}
}

@Override
protected void onPause()
{
	super.onPause();
	
	if (playersModel != null)
	{
		playersModel.stopRefreshing();
	}
}

@Override
protected void onDestroy()
{
	super.onDestroy();
	
	if (playersModel != null)
	{
		playersModel.closeModel();
	}
}

/**
 * Clears first, so a repeated notification replaces the rows instead of appending duplicates. It
 * must run on the UI thread, which update ensures.
 */
private void loadPlayers()
{
	playersAdapter.clear();
	ArrayList<PlayerItem> players = playersModel.getPlayers();
	
	for (PlayerItem player : players)
	{
		playersAdapter.add(player);
	}
}

private class PlayersAdapter extends ArrayAdapter<PlayerItem> 
{
	private ArrayList<PlayerItem> items;
	private ImageCache imageCache;
	
	private Players root;
	
	public PlayersAdapter(Context context, int textViewResourceId, ArrayList<PlayerItem> items) 
	{
		super(context, textViewResourceId, items);
		
		// The cast requires a Players context; rows read that activity's rankingType and position
		// through root.
		root = (Players)context;
		
		// The same list is handed to the superclass, so the adapter's add and clear change what
		// getView reads through items.get.
		this.items = items;

		imageCache = new ImageCache(context);
	}

	//make sure items arent clickable
	public boolean areAllItemsEnabled()
	{
		// Returning false from both areAllItemsEnabled and isEnabled makes every row non-clickable
		// and non-selectable.
		return false;
	}

	public boolean isEnabled(int position)
	{
		return false;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;
	
		// A recycled convertView is reused and only a null one is inflated, so each field below is
		// set again for every row.
		if (v == null) 
		{
			LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.playersitem, parent, false);
		}
	
		PlayerItem player = items.get(position);
		if (player != null) 
		{
			ImageView playerImageView = (ImageView)v.findViewById(R.id.PlayersItemImageView);
			TextView playerImageCreditTextView = (TextView)v.findViewById(R.id.PlayersItemImageCredit);
			TextView playerRankingTextView = (TextView)v.findViewById(R.id.PlayersItemPlayerRanking);
			TextView playerRankingTypeTextView = (TextView)v.findViewById(R.id.PlayersItemPlayerRankingType);
			ImageView nationalityImageView = (ImageView)v.findViewById(R.id.PlayersItemNationalityImageView);
			TextView countryNameTextView = (TextView)v.findViewById(R.id.PlayersItemPlayerNationality);
			TextView playerNameTextView = (TextView)v.findViewById(R.id.PlayersItemPlayerName);
			TextView playerPronouncedTextView = (TextView)v.findViewById(R.id.PlayersItemPronounced);
			TextView ageTextView = (TextView)v.findViewById(R.id.PlayersItemAge);
			TextView birthplaceTextView = (TextView)v.findViewById(R.id.PlayersItemBirthplace);
			TextView residenceTextView = (TextView)v.findViewById(R.id.PlayersItemResidence);
			TextView heightTextView = (TextView)v.findViewById(R.id.PlayersItemHeight);
			TextView weightTextView = (TextView)v.findViewById(R.id.PlayersItemWeight);
			TextView playsTextView = (TextView)v.findViewById(R.id.PlayersItemPlays);
			TextView turnedProTextView = (TextView)v.findViewById(R.id.PlayersItemTurnedPro);
			TextView websiteTextView = (TextView)v.findViewById(R.id.PlayersItemWebsite);
			
			// The photo resets to the male placeholder, switches to the female one for the three
			// Wta ranking types, and is then handed to the image cache with the player's URL.
			playerImageView.setImageBitmap(null);
			playerImageView.setImageResource(R.drawable.playerunknownmale);
			if(root.rankingType != RankingType.Undefined &&
					(root.rankingType == RankingType.WtaSingles || root.rankingType == RankingType.WtaDoubles || root.rankingType == RankingType.WtaDoublesRaceToShenzhen))
			{
				playerImageView.setImageResource(R.drawable.playerunknownfemale);
			}
			imageCache.setImage(player.getImageUrl(), false, playerImageView, true);
			playerImageCreditTextView.setText(player.getImageCredit());
			playerRankingTextView.setText(root.position);
			playerRankingTypeTextView.setText(root.rankingType.longDisplayName);
			
			// Cleared like the photo, so a reused row shows no flag when this player has none.
			nationalityImageView.setImageBitmap(null);
			if (player.getNationality() != null)
			{
				try
				{
					// The flag asset name is built from the nationality: "ABC" opens
					// flagsbig/big_ABC.png. A missing file throws IOException, which is printed
					// and leaves the flag empty.
					InputStream flagStream = getContext().getAssets().open("flagsbig/big_" + player.getNationality() + ".png");
					Bitmap flagBitmap = BitmapFactory.decodeStream(flagStream);
					flagStream.close();
					nationalityImageView.setImageBitmap(flagBitmap);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			
			countryNameTextView.setText(player.getCountryname());
			playerNameTextView.setText(String.format("%s %s", player.getFirstName(), player.getLastName()));
			playerPronouncedTextView.setText(player.getPronunciation());
			ageTextView.setText(player.getAge());
			birthplaceTextView.setText(player.getBirthplace());
			residenceTextView.setText(player.getResidence());
			heightTextView.setText(player.getHeight());
			weightTextView.setText(player.getWeight());
			playsTextView.setText(player.getPlays());
			turnedProTextView.setText(player.getTurnedPro());
			websiteTextView.setText(player.getWebsite());
		}
	
		return v;
	}
}

public void update(Observable observable, Object data)
{
	// The adapter and flipper changes are posted to the UI thread, since update runs on whatever
	// thread notifies. Child 1 of the flipper is shown once the list is filled.
	runOnUiThread(new Runnable() 
	{
		public void run()
		{
			loadPlayers();
			viewFlipper.setDisplayedChild(1);
		}
	});
}
}
