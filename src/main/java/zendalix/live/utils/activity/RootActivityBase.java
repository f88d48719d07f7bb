/*
 * A root screen handles back by sending Main back to the tour events screen and clearing the
 * activities above it. It then runs the base back handling, which sets the flag and finishes.
 */
package zendalix.live.utils.activity;

import android.content.Intent;

import zendalix.live.activity.Main;
import zendalix.live.enums.RootActivity;

public class RootActivityBase extends ActivityBase {  
	
	/***************************
	 * LifeCycle Methods
	 **************************/
	
	@Override
	public void onBackPressed(){
		// return to the tour events screen before finishing
		Intent intent = new Intent(this,  Main.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("navigateto", RootActivity.TourEvents);
		startActivity(intent);
		super.onBackPressed(); 
	}
}
