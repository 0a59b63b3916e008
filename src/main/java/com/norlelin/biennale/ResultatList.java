/*
 * Shows a list of events fetched as JSON from a server and opens a detail screen for the chosen
 * one. When the fragment's activity is created it builds the list, its adapter and click handler,
 * then starts a background task that downloads and parses the results. The task fills its own list
 * off the UI thread and only hands the rows to the shared calendrierItems list in onPostExecute,
 * where the adapter is told to redraw. Each row is a map whose keys link the JSON fields, the row
 * views and the extras sent to Exposition.
 */
package com.norlelin.biennale;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class ResultatList extends Fragment {

	/**
	 * Incremented from the background task when a search returns at least one event.
	 */
	private int nombreChargement = 0;

	/**
	 * Backing list shared by the adapter, getView and the click handler; a row's position in the
	 * list view is its index here, so it is only changed on the UI thread.
	 */
	public ArrayList<HashMap<String, Object>> calendrierItems;
	public SimpleAdapter adapter;
	public ListView calendrier;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.resultat_list, null);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The list is created before the adapter so the adapter holds this same object; later
		// additions show once notifyDataSetChanged is called.
		calendrierItems = new ArrayList<HashMap<String, Object>>();
		calendrier = (ListView) getActivity().findViewById(R.id.resultat);
		// The four keys fill the four views in order: time into heure, categorie into atelier,
		// title into titre and place into quartier, though getView then replaces the heure text
		// with the start day.
		adapter = new SimpleAdapter(getActivity()
				.getBaseContext(), calendrierItems, R.layout.calendrier_item_deux,
				new String[] {"time", "categorie","title", "place"}, new int[] { R.id.heure, R.id.atelier,
			    R.id.titre, R.id.quartier}){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
		        View v = super.getView(position, convertView, parent);
		        TextView heure = (TextView) v.findViewById(R.id.heure);
		        // Rows are recycled through convertView, so both visibilities are set on every
		        // call; otherwise a reused row would keep the state of its former category.
		        ImageView image = (ImageView) v.findViewById(R.id.dak);
		        
		        // Exhibitions show an icon instead of the time
		        if(calendrierItems.get(position).get("categorie").toString().toLowerCase().compareTo("exposition") == 0){
		        	heure.setVisibility(View.GONE);
		        	image.setVisibility(View.VISIBLE);
		        	
		        }
		        else{
		        	heure.setVisibility(View.VISIBLE);
		        	image.setVisibility(View.GONE);
		        }
		        
		        // debut was stored as dd-MM-yyyy, so the split gives day, month and year: day 12
		        // with month 05 shows "12 Mai", and any other month shows "Juin".
		        String[] tabDeb = calendrierItems.get(position).get("debut").toString().split("-");
		        
		        if(tabDeb[1].compareTo("05") == 0){
		        	heure.setText(tabDeb[0]+" Mai");
			        
		        }else{
		        	heure.setText(tabDeb[0]+" Juin");
		        }

		        return v;
		    }
		};
		
		
		
		// Copies the tapped row's fields into string extras under the same keys the row map uses,
		// then opens Exposition.
		calendrier.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {


				Intent i = new Intent(ResultatList.this
						.getActivity().getApplicationContext(),
						Exposition.class);
				
				i.putExtra("id", calendrierItems.get(position).get("id").toString());
				i.putExtra("id_event", calendrierItems.get(position).get("id_event").toString());
				i.putExtra("place",  calendrierItems.get(position).get("place").toString());
				i.putExtra("title",  calendrierItems.get(position).get("title").toString());
				i.putExtra("time",  calendrierItems.get(position).get("time").toString());
				i.putExtra("description",  calendrierItems.get(position).get("description").toString());
				i.putExtra("categorie",  calendrierItems.get(position).get("categorie").toString());
				i.putExtra("contact", calendrierItems.get(position).get("contact").toString());
				
				i.putExtra("debut",  calendrierItems.get(position).get("debut").toString());
				i.putExtra("area",  calendrierItems.get(position).get("area").toString());
				// fin is only in the map when the end date parsed, so the catch leaves that extra
				// unset for rows without one.
				try{
					i.putExtra("fin",  calendrierItems.get(position).get("fin").toString());

				}catch(Exception e){
					
				}
			
				// latitude and longitude are always in the map, as empty strings when the location
				// could not be read.
				i.putExtra("latitude",  calendrierItems.get(position).get("latitude").toString());
				i.putExtra("longitude",  calendrierItems.get(position).get("longitude").toString());
				ResultatList.this.startActivity(i);

			}
		});
		
		
		// The adapter is attached before the download starts, so the list shows empty until
		// onPostExecute adds the results.
		calendrier.setAdapter(adapter);

		DownLoadEventsSearch thread = new DownLoadEventsSearch();
		thread.execute();
	}
	
	
	
	/**
	 * Reads the stream line by line and joins the lines with no separator, so line breaks are
	 * dropped; an empty stream gives "" and the stream is closed once read.
	 */
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {

		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}

	/**
	 * Downloads and parses the search results in doInBackground, then publishes the rows and any
	 * error on the UI thread in onPostExecute.
	 */
	private class DownLoadEventsSearch extends AsyncTask<String, String, String> {

		// the events found, handed to the list on the UI thread
		ArrayList<HashMap<String, Object>> nouveauxItems = new ArrayList<HashMap<String, Object>>();
		// set when the answer can't be read, to tell the user
		boolean echec = false;

		@Override
		protected void onPreExecute() {

			
			
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			InputStream isr = null;

			

			try {
				HttpClient httpclient = new DefaultHttpClient();
				
			
				// The URL is the configured base followed by the lieu and recherche arguments
				// separated by a slash, so both must be set in the fragment's arguments.
				HttpGet httpGet = new HttpGet(getResources().getString(R.string.lien_events_search)+getArguments().getString("lieu")+"/"+getArguments().getString("recherche"));

				HttpResponse httpResponse = httpclient.execute(httpGet);
				HttpEntity entity = httpResponse.getEntity();

				isr = entity.getContent();
				if (isr != null) {
					result = convertInputStreamToString(isr);

				} else {
					// A missing body becomes a JSON object, not an array, so the parse below fails
					// and the user sees the connection message.
					result = "{\"error\":{\"message\":\"error\"}}";
				}

				Log.e("debud", result);
				
			} catch (Exception ex) {
				// On a network failure result stays "", which the JSONArray parse below also
				// rejects, setting echec.
				Log.d("InputStream", ex.toString());
			}

	
			try {
				JSONArray json = new JSONArray(result);
				
				if (json.length() != 0) {
					nombreChargement++;
				}
				
				// Dates arrive as yyyy-MM-dd and are stored as dd-MM-yyyy, the order getView
				// expects when it splits debut.
				SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat ft1 = new SimpleDateFormat("dd-MM-yyyy");
				for (int i = 0; i < json.length(); i++) {

					JSONObject c = json.getJSONObject(i);

					 HashMap<String, Object> calendrierMap = new HashMap<String, Object>();

					 
					 calendrierMap.put("id", c.getString("id_record"));
					 calendrierMap.put("id_event", c.getString("id_event"));
				     calendrierMap.put("place", c.getString("place"));
					 calendrierMap.put("title", c.getString("title"));
					 calendrierMap.put("time", c.getString("time"));
					 calendrierMap.put("categorie", c.getString("category"));
					 calendrierMap.put("description", c.getString("description"));
					 calendrierMap.put("area", c.getString("area"));
					 calendrierMap.put("contact", c.getString("contact"));
					
					 
					
					 
					 
						// A missing or unparsable beginning or end date just leaves that key out
						// of the map.
						try {
						 	calendrierMap.put("debut",  ft1.format(ft.parse(c.getString("beginning"))));
						} catch (Exception e) {
			
						}
						
						try {
							calendrierMap.put("fin",  ft1.format(ft.parse(c.getString("end"))));
						} catch (Exception e) {
			
						}
						
					

					// Location comes as "latitude,longitude"
					try {
						String location = c.getString("location");

						// A value without a comma makes tabLoc[1] throw, so that row gets empty
						// coordinates from the catch below.
						String[] tabLoc = location.split(",");
						calendrierMap.put("latitude", tabLoc[0]);
						calendrierMap.put("longitude", tabLoc[1]);
	

					} catch (Exception e) {
						calendrierMap.put("latitude", "");
						calendrierMap.put("longitude",  "");
						Log.e("location crash", e.toString());
					}
					
					nouveauxItems.add(calendrierMap);
					
				}
				return "";

			} catch (Exception e) {
				Log.e("Crash Parsing", e.toString());
				// A failure partway through the loop keeps the rows already added to
				// nouveauxItems, so they are still shown along with the message.
				echec = true;
			}
			
			
			return "";

		}

		/**
		 * Runs on the UI thread, the only place calendrierItems is changed; the toast is skipped
		 * when the fragment is no longer attached to an activity.
		 */
		protected void onPostExecute(String result) {
			if (echec && getActivity() != null) Toast.makeText(getActivity().getBaseContext(), R.string.verifier_connexion, Toast.LENGTH_SHORT).show();
			calendrierItems.addAll(nouveauxItems);
			adapter.notifyDataSetChanged();
			calendrier.invalidate();
			
			
		}
	}

}
