package com.telriria.RealtimeTracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class ContextHelpActivity extends Activity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before setContentView; Android rejects window features requested after content is
    // set.
    boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

    setContentView(R.layout.contexthelp);

    if ( customTitleSupported ) {
       // The custom title layout can only be set after setContentView.
       getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.contexthelptitle);        
    }

    TextView myTitleText = (TextView) findViewById(R.id.myTitle);
    if ( myTitleText != null ) {
    }

    Intent intent = getIntent();
    // The "helptext" key must match the one used in startHelpActivity.
    String text = intent.getStringExtra("helptext");
    TextView helpContentView = (TextView)findViewById(R.id.helpcontentview);
    helpContentView.setText(text);
    
    findViewById(R.id.ivCloseHelp).setOnClickListener( new FinishOnClickListener(this) );
    
  }
  
  public static void startHelpActivity(Context context, String text) {
	   Intent helpIntent = new Intent(context, ContextHelpActivity.class);
	   helpIntent.putExtra("helptext", text);
	   context.startActivity(helpIntent);
  }
  
  public static void showDefaultHelp(Context context) {
	  startHelpActivity(context,
	   "+ No personal data is required. You just need username and password.\n\n" +
  	   "+ Use your username to login to your personal area.\n\n" +
  	   "+ Send your Guest URL (contains your username) to your friends and they can see your location with one click.");
  }
}
