/*
 * Home screen: it shows up to five of today's events in a grid and an area picker that feeds a
 * search form. onCreate may first open the splash screen, then builds adapters over
 * calendrierItems and quartierItems, wires the buttons, and ends by starting DownLoadEventsToday
 * and DownLoadQuartier. Each task parses its JSON array into a private list on a background thread
 * and appends it to the shared list in onPostExecute on the UI thread. Tapping an event opens
 * Exposition with the record's fields; the search button opens Resultat with "recherche" and
 * "lieu" extras.
 */
package com.norlelin.biennale;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norlelin.tools.ExpandableHeightGridView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {
	
	private String[] quartiers;
	public  ArrayList<HashMap<String, Object>> quartierItems;
	
	 public  ArrayList<HashMap<String, Object>> calendrierItems;
	 public SimpleAdapter adapter, adapterQuartier;
	 public ExpandableHeightGridView calendrier;
	 
	 /**
	  * Incremented once by each download of today's events that returns at least one record.
	  */
	 private int nombreChargement =0;
 
	/**
	 * Joins the lines without separators and closes the stream once the end is reached.
	 */
	private static String convertInputStreamToString(InputStream inputStream) throws IOException {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
				inputStream));
		String line = "";
		String result = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}



	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		// ok stays "0" when the intent has no extras, because getExtras() then returns null and
		// the call throws into the empty catch, so a plain launch shows the splash screen.
		// Exposition's home button passes "1", so coming back home skips it.
		String ok = "0";
		try { ok = getIntent().getExtras().getString("extra");   } catch (Exception e) {}
		if(ok.compareTo("0") == 0){
			Intent init = new Intent(getApplicationContext(),SplashScreen.class);
			startActivity(init);
		}
		
		
		calendrierItems = new ArrayList<HashMap<String, Object>>();
		calendrier = (ExpandableHeightGridView)findViewById(R.id.calendrier);
		calendrier.setExpanded(true);
		
		// This adapter has no getView override, so the hour and plus views keep their layout's
		// default visibility in every row.
		adapter = new SimpleAdapter(this.getBaseContext(), calendrierItems, R.layout.calendrier_item,
			      new String[] {"time", "categorie", "title", "place"}, 
			      new int[] {R.id.heure, R.id.atelier, R.id.titre, R.id.quartier});
		
		
		// The extras match the keys Exposition reads; "fin" is guarded because the download leaves
		// it out when the end date cannot be parsed.
		calendrier.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent init = new Intent(getApplicationContext(),Exposition.class);
				init.putExtra("id", calendrierItems.get(position).get("id").toString());
				init.putExtra("id_event",calendrierItems.get(position).get("id_event").toString());
				init.putExtra("place",calendrierItems.get(position).get("place").toString());
				init.putExtra("title",calendrierItems.get(position).get("title").toString());
				init.putExtra("time",calendrierItems.get(position).get("time").toString());
				init.putExtra("description",calendrierItems.get(position).get("description").toString());
				init.putExtra("categorie",calendrierItems.get(position).get("categorie").toString());
				init.putExtra("contact",calendrierItems.get(position).get("contact").toString());
				init.putExtra("debut",calendrierItems.get(position).get("debut").toString());
				init.putExtra("area",calendrierItems.get(position).get("area").toString());
				try{init.putExtra("fin",calendrierItems.get(position).get("fin").toString());} catch (Exception e) {}
				init.putExtra("latitude",calendrierItems.get(position).get("latitude").toString());
				init.putExtra("longitude",calendrierItems.get(position).get("longitude").toString());
				startActivity(init);
			}
		});

		calendrier.setAdapter(adapter);
		
		quartiers = new String[2];
		quartiers[0] = "Tout Dakar";
		quartiers[1] = "Plateau";
		
		// The spinner field must be assigned before the adapter is attached, since
		// adapterQuartier's getView reads its selected position.
		spinner = (Spinner) findViewById(R.id.spinner);
		
		
		quartierItems = new ArrayList<HashMap<String, Object>>();
		adapterQuartier = new SimpleAdapter(this.getBaseContext(), quartierItems, R.layout.quartier_item,
			      new String[] {"intitule" }, 
			      new int[] {R.id.intitule})
			      {
						@Override
						   public View getView(int position, View convertView, ViewGroup parent) {
						      View v = super.getView(position, convertView,
						         parent);
						      ImageView icon = (ImageView) v.findViewById(R.id.selecteur);
						      // Marks the row whose position is the spinner's current selection
						      // with the checked background.
						      if(position == spinner.getSelectedItemPosition()){
									icon.setBackgroundResource(R.drawable.checked);
								}
						      return v;
						   }
			      };	

		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Copies the chosen area's label into the place field, which the search button
				// reads.
				EditText recherch_lieu = (EditText) findViewById(R.id.recherch_lieu);
				recherch_lieu.setText(quartierItems.get(position).get("intitule").toString());

			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		spinner.setAdapter(adapterQuartier);
		
		LinearLayout box = (LinearLayout) findViewById(R.id.box_recherch_lieu);
		box.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Tapping the surrounding box opens the spinner's dropdown as if the spinner
				// itself had been tapped.
				Spinner spinner = (Spinner) findViewById(R.id.spinner);
				spinner.performClick();
			}
		});
		
		TextView bouton_voir_tout  = (TextView) findViewById(R.id.bouton_voir_tout);
		bouton_voir_tout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent init = new Intent(getApplicationContext(),ProgrammeActivity.class);
				startActivity(init);
			}
		});
		
		TextView bouton_recherche = (TextView) findViewById(R.id.bouton_rechercher);
		bouton_recherche.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				
				TextView champsExposition = (TextView) findViewById(R.id.recherch_exposition);
				TextView champsLieu = (TextView) findViewById(R.id.recherch_lieu);
				
				String lieu="",exposition="";
				
				// "Tout Dakar" becomes "all"; any other place is percent-encoded, so "Plateau"
				// stays "Plateau" and a space becomes %20. An empty exposition field leaves
				// recherche as "", otherwise its text is encoded the same way.
				if(champsLieu.getText().toString().compareTo("Tout Dakar") != 0){ lieu = Uri.encode(champsLieu.getText().toString()); } else { lieu = "all"; }
				if(champsExposition.getText().toString().compareTo("") != 0){ exposition = Uri.encode(champsExposition.getText().toString()); }
				
				Intent init = new Intent(getApplicationContext(),Resultat.class);
				init.putExtra("recherche", exposition);
				init.putExtra("lieu", lieu);
				startActivity(init);
			}
		});

		LinearLayout credit = (LinearLayout) findViewById(R.id.info);
		credit.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent init = new Intent(getApplicationContext(),CreditActivity.class);
				startActivity(init);
			}
		});
		
        DownLoadEventsToday thread = new DownLoadEventsToday();
        thread.execute();
        DownLoadQuartier threadQuartier = new DownLoadQuartier();
        threadQuartier.execute();


	}
	
	
	private Spinner spinner;

	
	/**
	 * Fills the area spinner from the lien_place address; parameters and return value are unused.
	 */
	private class DownLoadQuartier extends
	AsyncTask<String, String, String> {
		
		// the areas downloaded, handed to the list on the UI thread
		ArrayList<HashMap<String, Object>> nouveauxItems = new ArrayList<HashMap<String, Object>>();
		// set when the answer can't be read, to tell the user
		boolean echec = false;
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected String doInBackground(String... params) {
            String result = "";
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(getResources().getString(R.string.lien_place));
                HttpResponse httpResponse = httpclient.execute(httpGet);
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null)
                    result = convertInputStreamToString(inputStream);
                else
                	result = "{\"error\":{\"message\":\"error\"}}";
    			Log.e("debud",result);
            } catch (Exception e) {
                Log.d("InputStream", e.toString());
            }
			
			try {
				// The array is parsed before "Tout Dakar" is added, so a failed download leaves
				// the spinner with no entries at all; when parsing succeeds "Tout Dakar" is always
				// first, followed by one entry per record's area.
				JSONArray json = new JSONArray(result);
				JSONObject c;
				
				
				HashMap<String, Object> quartMap = new HashMap<String, Object>();
				quartMap.put("intitule", "Tout Dakar");
				
				nouveauxItems.add(quartMap);

				// A record without "area" throws and stops the loop; entries added before it are
				// kept.
				for (int i = 0; i < json.length(); i++) {
					c = json.getJSONObject(i);
					
					HashMap<String, Object> quartierMap = new HashMap<String, Object>();
					
					
					quartierMap.put("intitule", c.getString("area"));
							
					nouveauxItems.add(quartierMap);
							
				}
				
			} catch (Exception e){
				Log.e("Crash Parsing" ,e.toString());
				echec = true;
			}

			
            return "";
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (echec) Toast.makeText(getApplicationContext(), R.string.verifier_connexion, Toast.LENGTH_SHORT).show();
			// Runs on the UI thread: appends the areas to the spinner's list and refreshes it,
			// after a toast if the download failed.
			quartierItems.addAll(nouveauxItems);
			adapterQuartier.notifyDataSetChanged();	
			spinner.invalidate();
		}
	}

	
	/**
	 * Fetches today's events on a background thread and keeps at most five of them for the grid.
	 */
	private class DownLoadEventsToday extends
	AsyncTask<String, String, String> {
		
		// the events downloaded, handed to the list on the UI thread
		ArrayList<HashMap<String, Object>> nouveauxItems = new ArrayList<HashMap<String, Object>>();
		// set when the answer can't be read, to tell the user
		boolean echec = false;
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected String doInBackground(String... params) {
            String result = "";
            try {
                HttpClient httpclient = new DefaultHttpClient();
                // The address is the lien_events_today resource with "0/" appended.
                HttpGet httpGet = new HttpGet(getResources().getString(R.string.lien_events_today)+"0/");
                HttpResponse httpResponse = httpclient.execute(httpGet);
                InputStream inputStream = httpResponse.getEntity().getContent();
                // A null body or a network error leaves text that the JSONArray constructor
                // rejects, so echec is set and the toast is shown.
                if (inputStream != null)
                    result = convertInputStreamToString(inputStream);
                else
                	result = "{\"error\":{\"message\":\"error\"}}";
    			Log.e("debud",result);
            } catch (Exception e) {
                Log.d("InputStream", e.toString());
            }
			
			try {
				JSONArray json = new JSONArray(result);
				int size = json.length();
				// An empty array still counts as success: no toast and no increment, and the
				// empty-list lines are shown in onPostExecute.
				if(size !=0) { nombreChargement = nombreChargement+1; }
								
				JSONObject c;
				
				SimpleDateFormat formatSource = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
				// only the first five events are shown
				if(size > 5){ size = 5; }

				// With the cap, an array of 8 records gives 5 rows and one of 3 gives 3.
				for (int i = 0; i < size; i++) {
					c = json.getJSONObject(i);
					
					HashMap<String, Object> calendrierMap = new HashMap<String, Object>();
					
					// Any missing required key throws, skipping the rest of the array and setting
					// echec; rows built before it are still shown.
					calendrierMap.put("id",c.getString("id_record"));
					calendrierMap.put("id_event",c.getString("id_event"));
					calendrierMap.put("place",c.getString("place"));
					calendrierMap.put("title",c.getString("title"));
					calendrierMap.put("description",c.getString("description"));
					calendrierMap.put("time",c.getString("time"));
					calendrierMap.put("categorie",c.getString("category"));
					calendrierMap.put("area",c.getString("area"));
					calendrierMap.put("contact",c.getString("contact"));
					
					// A missing or unparsable beginning or end leaves that key out of the map.
					try { calendrierMap.put("debut",format.format(formatSource.parse(c.getString("beginning"))));} catch (Exception e) {}
					
					try { calendrierMap.put("fin",format.format(formatSource.parse(c.getString("end"))));} catch (Exception e) {}
					try{
						// location is split at the comma into latitude and longitude; a missing
						// key or a value without a comma gives two empty strings and a log entry.
						String location =c.getString("location");
						String[] tabLoc = location.split(",");
						calendrierMap.put("latitude",tabLoc[0]);
						calendrierMap.put("longitude",tabLoc[1]);
					} catch (Exception e){
						calendrierMap.put("latitude","");
						calendrierMap.put("longitude","");
						Log.e("location crash" ,e.toString());
					}
					nouveauxItems.add(calendrierMap);
							
				}
				
			} catch (Exception e){
				Log.e("Crash Parsing" ,e.toString());
				echec = true;
			}

			
            return "";
		}
		
		@Override
		protected void onPostExecute(String result) {
			

			if (echec) Toast.makeText(getApplicationContext(), R.string.verifier_connexion, Toast.LENGTH_SHORT).show();
			calendrierItems.addAll(nouveauxItems);
			adapter.notifyDataSetChanged();	
			calendrier.invalidate();	

			
			TextView line1 = (TextView) findViewById(R.id.line1);
			TextView line2 = (TextView) findViewById(R.id.line2);
			
			// line1 and line2 are shown only when the grid is empty, whether the day has no events
			// or the download failed, and hidden otherwise.
			if(calendrierItems.size()== 0){
				line1.setVisibility(View.VISIBLE);
				line2.setVisibility(View.VISIBLE);
			} else{
				line1.setVisibility(View.GONE);
				line2.setVisibility(View.GONE);
			}
			
		}
	}
}
