/*
 * Level menu: each time it becomes visible, it enables the buttons from the first level up to the
 * saved reach_level. Each enabled button opens MazeActivity with its level index as the "level"
 * extra.
 */
package com.eltavan.maze;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class LevelSelector extends Activity{
	private static final String TAG = LevelSelector.class.getSimpleName();
	
	public SharedPreferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.level_selector);
	}
    
	/**
	 * Done in onStart rather than onCreate, so levels unlocked during a game show up on return.
	 */
	@Override
	protected void onStart() {
        super.onStart();
        
        preferences = getSharedPreferences("preferences", MODE_PRIVATE); 
		int level= preferences.getInt("reach_level", 0);
		int[] level_id= {R.id.level_0, R.id.level_1, R.id.level_2, R.id.level_3, 
						 R.id.level_4, R.id.level_5, R.id.level_6, R.id.level_7, 
						 R.id.level_8, R.id.level_9, };
		// For example, reach_level 2 enables buttons 0 to 2, labelled 1 to 3; the array caps this
		// at ten. Buttons past the level are left as the layout defines them.
		for (int i = 0; i <= level && i < level_id.length; i++) {
			// The anonymous listener needs a final copy, because the loop variable changes.
			final int selectedLevel= i;
			Button button_level= findViewById(level_id[i]);
			button_level.setBackgroundResource(R.drawable.level_icon);
			button_level.setText("" + (i + 1));
			button_level.setEnabled(true);
			button_level.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					Intent intent= new Intent(LevelSelector.this, MazeActivity.class);
					intent.putExtra("level", selectedLevel);
					LevelSelector.this.startActivity(intent);
				}
			});
		}
    }
}
