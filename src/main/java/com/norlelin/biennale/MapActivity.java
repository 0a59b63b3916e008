/*
 * Shows event locations on a Google map inside a fragment. onActivityCreated clears the shared
 * static event list and takes the map from the host activity's fragment with id lamap. It centres
 * the map on the last known device position when there is one, then starts DownLoadEventsSearch.
 * That task fetches a JSON array of events off the UI thread and turns each event into a map of
 * strings in calendrierItems. It then places one marker per item, whose snippet is the item's list
 * index, plus a fixed village marker. onMarkerClick reads the snippet back as an index and opens
 * Exposition with that item's fields.
 */
package com.norlelin.biennale;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class MapActivity extends Fragment implements OnMarkerClickListener
{
	/**
	 * Static, so it outlives this fragment instance. The list index of each entry is its marker's
	 * snippet, so entries keep the order they were added in, and every parsed event is added even
	 * without a usable location.
	 */
	public static ArrayList<HashMap<String, Object>> calendrierItems;
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.map, null);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Reset before the download starts, so indices restart at 0 and match the snippets of the
		// markers added by this run.
		calendrierItems = new ArrayList<HashMap<String, Object>>();
		
		// Looked up through the host activity's fragment manager rather than a child manager of
		// this fragment.
		map = ((SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.lamap))
				.getMap();
		
		map.setOnMarkerClickListener(this);

		LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();

		// With enabledOnly false, getBestProvider may name a disabled provider, and the last known
		// fix can then be null, which is the case tested below.
		Location lastLocation = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));

		// With no cached fix the camera is left at the map's starting position.
		if (lastLocation != null)
		{
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 13));
			CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()))
					.zoom(13) // Sets the zoom
					.bearing(90) // Sets the orientation of the camera to east
					.tilt(40) // Sets the tilt of the camera to 40 degrees
					.build(); // Creates a CameraPosition from the builder
			map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}
		
		// The download reads the lieu and recherche entries of getArguments() in doInBackground.
		DownLoadEventsSearch downLoadEventsSearch = new DownLoadEventsSearch();
		downLoadEventsSearch.execute();
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		// snippet "1000" marks the village marker, which has no event details
		if(marker.getSnippet().compareTo("1000") != 0)
		{
			// Any other snippet is the decimal index of an item in calendrierItems, set in
			// onPostExecute; for snippet "3", every extra below comes from calendrierItems.get(3).
			Intent i = new Intent(getActivity().getApplicationContext(), Exposition.class);
			i.putExtra("id", calendrierItems.get(Integer.parseInt(marker.getSnippet())).get("id").toString());
			i.putExtra("id_event", calendrierItems.get(Integer.parseInt(marker.getSnippet())).get("id_event").toString());
			i.putExtra("place", calendrierItems.get(Integer.parseInt(marker.getSnippet())).get("place").toString());
			i.putExtra("title", calendrierItems.get(Integer.parseInt(marker.getSnippet())).get("title").toString());
			i.putExtra("time", calendrierItems.get(Integer.parseInt(marker.getSnippet())).get("time").toString());
			i.putExtra("description", calendrierItems.get(Integer.parseInt(marker.getSnippet())).get("description").toString());
			i.putExtra("categorie", calendrierItems.get(Integer.parseInt(marker.getSnippet())).get("categorie").toString());
			i.putExtra("contact", calendrierItems.get(Integer.parseInt(marker.getSnippet())).get("contact").toString());
			i.putExtra("debut", calendrierItems.get(Integer.parseInt(marker.getSnippet())).get("debut").toString());
			i.putExtra("area", calendrierItems.get(Integer.parseInt(marker.getSnippet())).get("area").toString());
			// fin is absent when the end date was missing or unparseable, so get returns null and
			// toString throws; the catch leaves the extra out.
			try
			{
				i.putExtra("fin", calendrierItems.get(Integer.parseInt(marker.getSnippet())).get("fin").toString());
			}
			catch(Exception e)
			{
				
			}

			i.putExtra("latitude", calendrierItems.get(Integer.parseInt(marker.getSnippet())).get("latitude").toString());
			i.putExtra("longitude", calendrierItems.get(Integer.parseInt(marker.getSnippet())).get("longitude").toString());
			
			startActivity(i);
		}
		// Returning false lets the map also apply its default marker handling after this listener
		// runs.
		return false;
	}
	
	/**
	 * Reads the body line by line and joins the lines with no separator, so line breaks are
	 * dropped; the stream is closed once its end is reached.
	 */
	private static String convertInputStreamToString(InputStream inputStream) throws IOException {

		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}
	
	/**
	 * Runs the search request and the parsing on a background thread, then adds markers in
	 * onPostExecute on the UI thread.
	 */
	private class DownLoadEventsSearch extends AsyncTask<String, String, String>
	{
		// set when the answer can't be read, to tell the user
		boolean echec = false;

		@Override
		protected void onPreExecute() {

		}
		
		@Override
		protected String doInBackground(String... params) {

			// Stays empty if the request throws, which makes the JSONArray constructor below fail
			// and sets echec.
			String result = "";
			try
			{
				HttpClient httpClient = new DefaultHttpClient();
				// The URL is the lien_events_search string resource followed by the lieu argument,
				// a slash and the recherche argument; for lieu "a" and recherche "b" it ends in
				// "a/b".
				HttpGet httpGet = new HttpGet(getResources().getString(R.string.lien_events_search) + getArguments().getString("lieu") + "/" + getArguments().getString("recherche"));
				HttpResponse httpResponse = httpClient.execute(httpGet);
				InputStream inputStream = httpResponse.getEntity().getContent();
	
				if (inputStream != null)
					result = convertInputStreamToString(inputStream);
				else
					result = "{\"error\":{\"message\":\"error\"}}";
				Log.e("debud", result);
			}
			catch (Exception e)
			{
				Log.d("InputStream", e.toString());
			}
			
			try
			{
				JSONArray tabJSONArray = new JSONArray(result);
				int nombreEvenements = tabJSONArray.length();
				
				// Dates arrive as yyyy-MM-dd and are stored as dd-MM-yyyy, so "2014-05-09" becomes
				// "09-05-2014".
				SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat output = new SimpleDateFormat("dd-MM-yyyy");
				
				for(int i = 0; i < tabJSONArray.length(); i++)
				{
					JSONObject item = tabJSONArray.getJSONObject(i);
					HashMap<String, Object> calendrierMap = new HashMap<String, Object>();
					
					// getString throws on any missing key among these, which jumps to the outer
					// catch; items already added are kept and echec is set.
					calendrierMap.put("id", item.getString("id_record"));
					calendrierMap.put("id_event", item.getString("id_event"));
					calendrierMap.put("place", item.getString("place"));
					calendrierMap.put("title", item.getString("title"));
					calendrierMap.put("description", item.getString("description"));
					calendrierMap.put("time", item.getString("time"));
					calendrierMap.put("categorie", item.getString("category"));
					calendrierMap.put("area", item.getString("area"));
					calendrierMap.put("contact", item.getString("contact"));
					
					// A missing or unparseable date only leaves debut or fin out of the map.
					try
					{
						Date d = input.parse(item.getString("beginning"));
						calendrierMap.put("debut", output.format(d));
					}
					catch(Exception e)
					{
						
					}
					try
					{
						Date d = input.parse(item.getString("end"));
						calendrierMap.put("fin", output.format(d));
					}
					catch(Exception e)
					{
						
					}
					
					try
					{
						// location is "lat,lng" text; "14.7,-17.4" gives latitude "14.7" and
						// longitude "-17.4", both kept as strings.
						String location = item.getString("location");
						String[] tabLoc = location.split(",");
						
						calendrierMap.put("latitude", tabLoc[0]);
						calendrierMap.put("longitude", tabLoc[1]);
						
					}
					catch(Exception e)
					{
						// Empty coordinates make Float.parseFloat fail in onPostExecute, so no
						// marker is drawn. The item is still added below, which keeps indices
						// aligned with snippets.
						calendrierMap.put("latitude", "");
						calendrierMap.put("longitude", "");
						Log.e("location crash", e.toString());
					}
					
				
					calendrierItems.add(calendrierMap);
				}
				
			}
			catch (Exception e)
			{
				Log.e("Crash Parsing", e.toString());
				echec = true;
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) 
		{
			// getActivity() is null once the fragment is detached, and the toast is skipped then.
			if (echec && getActivity() != null) Toast.makeText(getActivity().getBaseContext(), R.string.verifier_connexion, Toast.LENGTH_SHORT).show();
			for(int i = 0; i < calendrierItems.size(); i++)
			{
				try
				{
					// Coordinates are parsed at float precision before being widened to double in
					// LatLng.
					LatLng point = new LatLng(Float.parseFloat(calendrierItems.get(i).get("latitude").toString()), Float.parseFloat(calendrierItems.get(i).get("longitude").toString()));
					map.addMarker(new MarkerOptions()
					.position(point).snippet(""+i).icon(BitmapDescriptorFactory.fromResource(R.drawable.detail_map)));
				}
				catch(Exception e)
				{
					
				}
			}
			// Add the village marker
			LatLng point = new LatLng(14.687406, -17.437223);
			// The village marker is added even when the download failed; its snippet "1000" is the
			// one onMarkerClick skips.
			map.addMarker(new MarkerOptions()
			.position(point).snippet("1000").icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_village)));
		}
	}
	
	
}
