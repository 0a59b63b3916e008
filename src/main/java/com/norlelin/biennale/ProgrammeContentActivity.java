/*
 * Shows a scrollable list of events, downloaded as JSON pages from the URL in the string resource
 * lien_events_today, and opens Exposition with a row's fields when it is tapped. onActivityCreated
 * builds the shared calendrierItems list, binds it to the ListView through a SimpleAdapter,
 * attaches the click and scroll listeners, then starts DownLoadEventsToday for offset 0.
 * EndlessScrollListener starts DownLoadEventsNextPage when the last row becomes visible, asking
 * for offset 20 times nombreChargement. Both tasks parse into their own list off the UI thread and
 * touch calendrierItems and the adapter only in onPostExecute.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProgrammeContentActivity extends Fragment{

	/**
	 * Number of downloads that returned a non-empty array, incremented from the background thread;
	 * the next-page offset is 20 times this value, and onActivityCreated resets it to 0.
	 */
	private int nombreChargement=0;
	private boolean cliquemenu=false;

	public SimpleAdapter adapter;
	public ListView calendrier;
	/**
	 * Backing list of the adapter; it is changed in place and followed by notifyDataSetChanged,
	 * because the adapter keeps this same list reference.
	 */
	public ArrayList<HashMap<String, Object>> calendrierItems;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the container's layout parameters are not applied to the
		// root view.
		return inflater.inflate(R.layout.programme_content_aujourdui, null);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Hashmap for ListView
		calendrierItems = new ArrayList<HashMap<String, Object>>();
		nombreChargement=0;

		// Looked up through the activity rather than the fragment's own view; this works because
		// onActivityCreated runs once the fragment view is attached.
		calendrier = (ListView) getActivity().findViewById(R.id.aujourdhui);

		// Binds the keys time, categorie, title and place by position to the four TextViews of
		// each row; the other keys in each map only feed the click handler.
		adapter = new SimpleAdapter(getActivity().getBaseContext(), calendrierItems,
				R.layout.calendrier_item_deux, new String[] { "time","categorie","title","place"}, new int[] {
					R.id.heure,R.id.atelier,R.id.titre,R.id.quartier});


					calendrier.setOnItemClickListener(new AdapterView.OnItemClickListener () {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {

							Intent i = new Intent(getActivity().getApplicationContext(), Exposition.class);
							// position indexes calendrierItems directly, since the adapter shows
							// that list in the same order.
							i.putExtra("id", calendrierItems.get(position).get("id").toString());
							i.putExtra("id_event", calendrierItems.get(position).get("id_event").toString());
							i.putExtra("place", calendrierItems.get(position).get("place").toString());
							i.putExtra("title", calendrierItems.get(position).get("title").toString());
							i.putExtra("time", calendrierItems.get(position).get("time").toString());
							i.putExtra("description", calendrierItems.get(position).get("description").toString());
							i.putExtra("categorie", calendrierItems.get(position).get("categorie").toString());
							i.putExtra("contact", calendrierItems.get(position).get("contact").toString());
							i.putExtra("debut", calendrierItems.get(position).get("debut").toString());
							i.putExtra("area", calendrierItems.get(position).get("area").toString());
							// The fin key is absent when the event's end date is missing or does
							// not parse, so the extra is simply not set then.
							try{
								i.putExtra("fin", calendrierItems.get(position).get("fin").toString());	
							}catch(Exception e){

							}

							i.putExtra("latitude", calendrierItems.get(position).get("latitude").toString());
							i.putExtra("longitude", calendrierItems.get(position).get("longitude").toString());

							startActivity(i);

						}
					});


					// updating listview

					calendrier.setAdapter(adapter);


					calendrier.setOnScrollListener(new EndlessScrollListener());


					// Started after setAdapter so the first page lands in the list the ListView
					// already shows.
					DownLoadEventsToday downevents =  new DownLoadEventsToday();
					downevents.execute();




	}





	/**
	 * loading starts true, so nothing is requested until the first download grows the row count
	 * past previousTotal. Example: the first page gives 20 rows, onScroll sees 20 > 0, clears
	 * loading and stores 20; when the last row shows, a next page is requested and loading stays
	 * set until the count passes 20. An empty page never grows the count, so paging stops there.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {
		// how many entries earlier to start loading next page
		private int visibleThreshold = 20;
		// the number of loads seen so far
		private int currentPage = 0;
		// the total number of items in the dataset after the last load
		private int previousTotal = 0;
		// True if we are still waiting for the last set of data to load.
		private boolean loading = true;

		public EndlessScrollListener() {
		}
		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// A load has finished once the item count has grown
			if (loading) {
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;
				}
			}

			if(nombreChargement==1 && cliquemenu){
				loading=false;
				previousTotal = 20;
				cliquemenu=false;
				if(totalItemCount<20){
					loading=true;
				}
			}

			// When not loading and the last item is visible, fetch the next page.
			if (!loading && (firstVisibleItem + visibleItemCount == totalItemCount)) {
				DownLoadEventsNextPage downevents =  new DownLoadEventsNextPage();
				downevents.execute();
				loading = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

	}

	/**
	 * Joins lines without their line breaks, which is enough for JSON text, and closes the stream
	 * itself.
	 */
	private static String convertInputStreamToString(InputStream inputStream) throws IOException {
		BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}

	private class DownLoadEventsToday extends AsyncTask<String, String, String> {

		String result ="";
		// the events downloaded, handed to the list on the UI thread
		ArrayList<HashMap<String, Object>> nouveauxItems = new ArrayList<HashMap<String, Object>>();
		// set when the answer can't be read, to tell the user
		boolean echec = false;

		@Override
		protected void onPreExecute() {

		}

		/**
		 * Downloading all events in background thread
		 * */

		@Override
		protected String doInBackground(String... args) {
			InputStream inputStream = null;


			try {

				HttpClient httpclient = new DefaultHttpClient();
				// The offset is appended as the last path segment, here 0 for the first page.
				HttpGet httpGet = new HttpGet(getResources().getString(R.string.lien_events_today)+"0/");

				HttpResponse httpResponse = httpclient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();
				inputStream = httpEntity.getContent();

				if(inputStream != null){
					result = convertInputStreamToString(inputStream);

				}else{
					// This text is an object, not an array, so the JSONArray parse below throws
					// and the user gets the connection toast; if the request throws instead,
					// result stays empty and parsing fails the same way.
					result = "{\"error\":{\"message\":\"error\"}}";	
				}
				Log.e("debud", result);

			} catch (Exception e) {
				Log.d("InputStream", e.toString());
			}


			// Teste de Erreur de parsing

			try {
				// Récupérer tableau conetenant les events
				JSONArray events = new JSONArray(result);

				// Only a non-empty page counts, so the next offset moves forward only when rows
				// actually arrived.
				if(events.length()!=0){
					nombreChargement++;
				}

				// Boucle dans tout les events
				SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat destFormat   = new SimpleDateFormat("dd-MM-yyyy");
				// A missing required key makes getString throw and ends the loop; events added
				// before it stay in nouveauxItems and are still shown.
				for (int i = 0; i < events.length(); i++) {                 
					JSONObject c = events.getJSONObject(i);

					// Créer New HashMap
					HashMap<String, Object> map = new HashMap<String, Object>();

					// Ajouter les différents données du event dans le Hashmap

					map.put("id", c.getString("id_record"));
					map.put("id_event", c.getString("id_event"));
					
					
					map.put("place", c.getString("place"));
					map.put("title", c.getString("title"));
					map.put("time", c.getString("time"));
					map.put("categorie", c.getString("category"));
					map.put("description", c.getString("description"));
					map.put("area", c.getString("area"));

					map.put("contact", c.getString("contact"));
					try {
						// Rewrites a year-month-day date as day-month-year; on a missing or
						// malformed value the debut key is left out of the map.
						Date sourceDate = sourceFormat.parse(c.getString("beginning"));   // parse input
						map.put("debut", destFormat.format(sourceDate));    // format output

					} catch (Exception pe) {

					}
					try {
						Date sourceDate = sourceFormat.parse(c.getString("end"));   // parse input
						map.put("fin", destFormat.format(sourceDate));    // format output

					} catch (Exception pe) {

					}
					try{
						// Expects the text as latitude and longitude joined by a comma; without a
						// comma tabLoc[1] throws, and both coordinates become empty strings.
						String loc= c.getString("location");
						String delims = "[,]";
						String[] tabLoc = loc.split(delims);
						map.put("latitude", tabLoc[0]);
						map.put("longitude", tabLoc[1]);
					}catch (Exception e) {
						map.put("latitude", "");
						map.put("longitude", "");
						Log.e("location crash", e.toString());
					}

					// Add event à la hashmap
					nouveauxItems.add(map);

				}
			} catch (Exception e) {
				Log.e("Crash Parsing", e.toString());
				echec = true;

			}

			// Finir

			return "";}

		/**
		 * Après l'exécution en arrière-plan
		 * Actualisationvdu  GUI
		 * **/

		protected void onPostExecute(String str) {
			// The fragment may be detached by the time the download ends; getActivity is then null
			// and the result is dropped.
			if(getActivity()==null){
				return;
			}
			if (echec) Toast.makeText(getActivity().getBaseContext(), R.string.verifier_connexion, Toast.LENGTH_SHORT).show();

			// Empty les Hashmap
			calendrierItems.clear();
			// Replaces the contents rather than the list object, so the adapter keeps showing the
			// same reference.
			calendrierItems.addAll(nouveauxItems);
			adapter.notifyDataSetChanged();
			calendrier.invalidate();

			TextView line1 = (TextView) getActivity().findViewById(R.id.line1);
			TextView line2 = (TextView) getActivity().findViewById(R.id.line2);

			// line1 and line2 act as the empty-list message and are shown only when no event was
			// loaded.
			if(calendrierItems.size()==0){
				line1.setVisibility(View.VISIBLE);
				line2.setVisibility(View.VISIBLE);
			}else{
				line1.setVisibility(View.GONE);
				line2.setVisibility(View.GONE);
			}

		}

	}





	/**
	 * Same download and parsing as DownLoadEventsToday, but asks for the offset after the pages
	 * already loaded and appends to the list instead of replacing it.
	 */
	private class DownLoadEventsNextPage extends AsyncTask<String, String, String> {

		String result ="";
		// the events downloaded, handed to the list on the UI thread
		ArrayList<HashMap<String, Object>> nouveauxItems = new ArrayList<HashMap<String, Object>>();
		// set when the answer can't be read, to tell the user
		boolean echec = false;

		@Override
		protected void onPreExecute() {

		}

		/**
		 * Downloading the next page of events in background thread
		 * */

		@Override
		protected String doInBackground(String... args) {

			InputStream inputStream = null;

			try {


				HttpClient httpclient = new DefaultHttpClient();
				// Example: after one non-empty page nombreChargement is 1, so this asks for 20/;
				// after two it asks for 40/.
				HttpGet httpGet = new HttpGet(getResources().getString(R.string.lien_events_today)+(20*nombreChargement)+"/");
				HttpResponse httpResponse = httpclient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();

				inputStream = httpEntity.getContent();

				if(inputStream != null){
					result = convertInputStreamToString(inputStream);
				}else{
					result = "{\"error\":{\"message\":\"error\"}}";	
				}

				Log.e("debud", result);

			} catch (Exception e) {
				Log.d("InputStream", e.toString());
			}


			// Teste de Erreur de parsing

			try {
				// Récupérer tableau conetenant les events
				JSONArray events = new JSONArray(result);

				if(events.length()!=0){
					nombreChargement++;
				}

				// Boucle dans tout les events
				SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat destFormat   = new SimpleDateFormat("dd-MM-yyyy");
				for (int i = 0; i < events.length(); i++) {                 
					JSONObject c = events.getJSONObject(i);

					// Créer New HashMap
					HashMap<String, Object> map = new HashMap<String, Object>();

					// Ajouter les différents données du event dans le Hashmap

					map.put("id", c.getString("id_record"));
					map.put("id_event", c.getString("id_event"));
					map.put("place", c.getString("place"));
					map.put("title", c.getString("title"));
					map.put("time", c.getString("time"));
					map.put("categorie", c.getString("category"));
					map.put("area", c.getString("area"));
					map.put("description", c.getString("description"));
					map.put("contact", c.getString("contact"));
					try {
						Date sourceDate = sourceFormat.parse(c.getString("beginning"));   // parse input
						map.put("debut", destFormat.format(sourceDate));    // format output

					} catch (Exception pe) {

					}
					try {
						Date sourceDate = sourceFormat.parse(c.getString("end"));   // parse input
						map.put("fin", destFormat.format(sourceDate));    // format output

					} catch (Exception pe) {

					}
					try{
						String loc= c.getString("location");
						String delims = "[,]";
						String[] tabLoc = loc.split(delims);
						map.put("latitude", tabLoc[0]);
						map.put("longitude", tabLoc[1]);
					}catch (Exception e) {
						map.put("latitude", "");
						map.put("longitude", "");
						Log.e("location crash", e.toString());
					}

					// Add event à la hashmap
					nouveauxItems.add(map);

				}
			} catch (Exception e) {
				Log.e("Crash Parsing", e.toString());
				echec = true;

			}

			// Finir

			return "";}

		/**
		 * Après l'exécution en arrière-plan
		 * Actualisationvdu  GUI
		 * **/

		protected void onPostExecute(String str) {
			// Unlike the first-page task there is no early return when detached; only the toast
			// checks for a null activity.
			if (echec && getActivity() != null) Toast.makeText(getActivity().getBaseContext(), R.string.verifier_connexion, Toast.LENGTH_SHORT).show();

			// Appending grows the adapter's count, which is what lets EndlessScrollListener clear
			// its loading flag on the next scroll event.
			calendrierItems.addAll(nouveauxItems);
			adapter.notifyDataSetChanged();
			calendrier.invalidate();

		}

	}


}
