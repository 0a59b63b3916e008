/*
 * Displays one event passed in through intent extras and lists the records linked to it in a grid.
 * onCreate fills the text views from the extras, wires the navigation buttons, builds the adapter
 * over calendrierItems and, as its last step, starts DownLoadEventsAssocies. That task parses a
 * JSON array into its own list on a background thread, and onPostExecute appends it to
 * calendrierItems on the UI thread, so the adapter's backing list is only changed there. Tapping a
 * grid row starts another Exposition with that record's fields as extras, under the same keys this
 * screen reads.
 */
package com.norlelin.biennale;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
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

public class Exposition extends Activity{

	 public ArrayList<HashMap<String, Object>> calendrierItems;
	 public SimpleAdapter adapter;
	 public ExpandableHeightGridView calendrier;
	
	/**
	 * Reads the stream line by line and joins the lines with no separator, so line breaks are
	 * dropped; this does not matter for the JSON parsed afterwards. The stream is closed once the
	 * end is reached.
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
		setContentView(R.layout.exposition);
		
		// The starting intent must carry extras; both MainActivity and this class's own row click
		// supply them under the keys read below.
		Bundle bundle = getIntent().getExtras();
		
		
		TextView titre = (TextView) findViewById(R.id.titre_exposition);
		titre.setText(bundle.getString("title"));
		
		TextView lieu = (TextView) findViewById(R.id.lieu);
		lieu.setText(bundle.getString("place"));
		
		TextView quartier = (TextView) findViewById(R.id.quartier);
		quartier.setText(bundle.getString("area"));
		
		TextView description = (TextView) findViewById(R.id.description);
		description.setText(bundle.getString("description"));

		TextView contact = (TextView) findViewById(R.id.contact);
		contact.setText(bundle.getString("contact"));

		TextView lid = (TextView) findViewById(R.id.lid);
		lid.setText(bundle.getString("id_event"));
		
		
		
		TextView date = (TextView) findViewById(R.id.date);
		// "categorie" must be present, since compareTo is called on it. An EXPOSITION shows a span
		// "debut au fin"; any other category shows "debut à time". A missing extra is concatenated
		// as the text "null" rather than throwing.
		if(bundle.getString("categorie").compareTo("EXPOSITION") == 0){
			try{
				date.setText(bundle.getString("debut") + " au " + bundle.getString("fin"));
			} catch (Exception e) {}
		} else{
			try{ date.setText(bundle.getString("debut") + " à " + bundle.getString("time"));} catch (Exception e) {}
		}
		
		
		calendrierItems = new ArrayList<HashMap<String, Object>>();
		calendrier = (ExpandableHeightGridView)findViewById(R.id.calendrier);
		calendrier.setExpanded(true);
		
		// Each row binds the record keys time, categorie, title and place to the views at the same
		// index in the id array.
		adapter = new SimpleAdapter(this.getBaseContext(), calendrierItems, R.layout.calendrier_item,
			      new String[] {"time", "categorie", "title", "place"}, 
			      new int[] {R.id.heure, R.id.atelier, R.id.titre, R.id.quartier})
		      {
					@Override
					   public View getView(int position, View convertView, ViewGroup parent) {
					      View v = super.getView(position, convertView, parent);

						  TextView titre = (TextView) v.findViewById(R.id.heure);
					      ImageView plus = (ImageView) v.findViewById(R.id.dak);
					      
					      // The category is lower-cased first, so any capitalisation of
					      // "exposition" matches. Both branches set both views because rows may be
					      // recycled through convertView, and a reused row would otherwise keep
					      // the previous row's visibility.
					      if(calendrierItems.get(position).get("categorie").toString().toLowerCase().compareTo("exposition") == 0){
					    	  titre.setVisibility(View.GONE);
					    	  plus.setVisibility(View.VISIBLE);
					      } else {
					    	  titre.setVisibility(View.VISIBLE);
					    	  plus.setVisibility(View.GONE);
					      }
					      
					      
					      return v;
					   }
		      };	
		
		// Passes the clicked record's fields to a new Exposition. "fin" is guarded because the
		// download leaves it out when the end date cannot be parsed; latitude and longitude are
		// always put, possibly as empty strings.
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
				try{ init.putExtra("fin",calendrierItems.get(position).get("fin").toString());} catch (Exception e) {}
				init.putExtra("latitude",calendrierItems.get(position).get("latitude").toString());
				init.putExtra("longitude",calendrierItems.get(position).get("longitude").toString());
				startActivity(init);
			}
		});

		calendrier.setAdapter(adapter);
		
		TextView enteteTitre = (TextView) findViewById(R.id.enteteTitre);
		enteteTitre.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
		ImageView home = (ImageView) findViewById(R.id.home);
		home.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// The "extra" value "1" tells MainActivity not to open the splash screen again,
				// and FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing MainActivity
				// in the task instead of stacking a new home screen on top.
				Intent init = new Intent(getApplicationContext(),MainActivity.class);
				init.putExtra("extra","1");
				init.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(init);
			}
		});
		

		TextView voir_la_carte  = (TextView) findViewById(R.id.bouton_voir_carte);
		voir_la_carte.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent init = new Intent(getApplicationContext(),VoirCarte.class);
				// The coordinates come from this screen's extras and are empty strings when the
				// record's location could not be split.
				init.putExtra("latitude", getIntent().getExtras().getString("latitude"));
				init.putExtra("longitude", getIntent().getExtras().getString("longitude"));
				startActivity(init);
			}
		});

		ImageView credit = (ImageView) findViewById(R.id.info);
		credit.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent init = new Intent(getApplicationContext(),CreditActivity.class);
				startActivity(init);
			}
		});
		
        // Started last so that calendrierItems, adapter and calendrier are all assigned before
        // onPostExecute uses them.
        DownLoadEventsAssocies thread = new DownLoadEventsAssocies();
        thread.execute();

	}
	
	/**
	 * Parameters and the return value are unused; results reach the UI thread through the two
	 * fields.
	 */
	private class DownLoadEventsAssocies extends
	AsyncTask<String, String, String> {
		
		// the records downloaded, handed to the grid on the UI thread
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
                // The address is the lien_events_associe resource followed by id_event, a slash
                // and id; for id_event "7" and id "3" the suffix is "7/3".
                HttpGet httpGet = new HttpGet(getResources().getString(R.string.lien_events_associe)+getIntent().getExtras().getString("id_event")+"/"+getIntent().getExtras().getString("id"));
                HttpResponse httpResponse = httpclient.execute(httpGet);
                InputStream inputStream = httpResponse.getEntity().getContent();
                // A null body is replaced by a JSON object, which the JSONArray constructor below
                // rejects, so it ends in the failure toast. A network exception leaves result as
                // "", which also fails to parse and sets echec.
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
				JSONObject c;

				SimpleDateFormat formatSource = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");

				for (int i = 0; i < json.length(); i++) {
					// getString throws if a required key is missing, which ends the loop; records
					// added before the bad one are still shown, along with the failure toast.
					c = json.getJSONObject(i);
					
					HashMap<String, Object> calendrierMap = new HashMap<String, Object>();
					
					calendrierMap.put("place", c.getString("place"));
					calendrierMap.put("id",c.getString("id_record"));
					calendrierMap.put("id_event",c.getString("id_event"));
					calendrierMap.put("title",c.getString("title"));
					calendrierMap.put("time",c.getString("time"));
					calendrierMap.put("categorie",c.getString("category"));
					calendrierMap.put("description",c.getString("description"));
					calendrierMap.put("area",c.getString("area"));
					calendrierMap.put("contact",c.getString("contact"));
					
					// Dates arrive as yyyy-MM-dd and are stored as dd-MM-yyyy; beginning and end
					// are optional, and if either is missing or unparsable its key is simply left
					// out of the map.
					try { calendrierMap.put("debut",format.format(formatSource.parse(c.getString("beginning"))));} catch (Exception e) {}
					try { calendrierMap.put("fin",format.format(formatSource.parse(c.getString("end"))));} catch (Exception e) {}
					try {
						String location =c.getString("location");
						// location is expected as "latitude,longitude". A missing key, or a value
						// without a comma that makes tabLoc[1] out of range, sets both coordinates
						// to empty strings, overwriting a latitude already put.
						String[] tabLoc = location.split(",");
						calendrierMap.put("latitude",tabLoc[0]);
						calendrierMap.put("longitude",tabLoc[1]);
					} catch (Exception e) { calendrierMap.put("latitude",""); calendrierMap.put("longitude",""); }
							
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
			// Runs on the UI thread, so this is where the downloaded records join the adapter's
			// list; notifyDataSetChanged makes the grid redraw with them.
			calendrierItems.addAll(nouveauxItems);
			adapter.notifyDataSetChanged();	
			calendrier.invalidate();		
		}
	}
	
}
