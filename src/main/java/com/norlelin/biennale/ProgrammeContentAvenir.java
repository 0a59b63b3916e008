/*
 * Shows upcoming events downloaded as JSON from a server, loaded in pages at offsets of 20 as the
 * user scrolls, plus a day and month form that replaces the list with the events of one date.
 * onActivityCreated wires the list adapter, the month spinner and the OK button, then starts the
 * first download. Three AsyncTasks fetch on a background thread and turn each JSON object into a
 * map of strings. In onPostExecute they append to the shared calendrierItems list, or replace it
 * for a search, and refresh the adapter. The shared counter nombreChargement sets the next page
 * offset, and valid, once a search date passes its check, stops further paging.
 */
package com.norlelin.biennale;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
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

public class ProgrammeContentAvenir extends Fragment {
	/**
	 * One map per event, with the keys filled in doInBackground; it backs adapter, the page tasks
	 * append to it and the search task replaces its contents.
	 */
	public ArrayList<HashMap<String, Object>> calendrierItems;
	public SimpleAdapter adapter;
	public ListView calendrier;

	public ArrayList<HashMap<String, Object>> moisItems;
	public SimpleAdapter adapterMois;
	private Spinner spinner;
	/**
	 * Number of downloads that returned a non-empty array; the next page is requested at this
	 * value times 20, and the scroll listener tests it for 1.
	 */
	private int nombreChargement = 0;

	/**
	 * When true while exactly one page has loaded, the scroll listener resets its paging state to
	 * one page of 20 and clears this flag.
	 */
	private boolean cliquemenu = false;
	/**
	 * Set by the OK button when the typed day is in range; while true the scroll listener asks for
	 * no more pages, so search results are not mixed with paged results.
	 */
	private boolean valid = false;
	/**
	 * Date built by the OK button and appended to the search URL by DownLoadEventsSearch.
	 */
	private String chaine;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.programme_content_avenir, null);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// /////////////////// calendrier de programme /////////////////
		calendrierItems = new ArrayList<HashMap<String, Object>>();
		// Reset before the first download so that counting, and hence the page offset, starts
		// again from zero each time the activity is created.
		nombreChargement = 0;
		valid = false;

		calendrier = (ListView) getActivity().findViewById(R.id.avenir);

		// The four keys fill the row views, then getView overwrites the heure text with a day and
		// month built from debut.
		adapter = new SimpleAdapter(getActivity().getBaseContext(),
				calendrierItems, R.layout.calendrier_item_deux, new String[] {
						"time", "categorie", "title", "place" }, new int[] {
						R.id.heure, R.id.atelier, R.id.titre, R.id.quartier }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View v = super.getView(position, convertView, parent);
				TextView heure = (TextView) v.findViewById(R.id.heure);
				// debut is stored as dd-MM-yyyy, so the split gives day, month and year; for
				// example "07-05-2014" shows "07 Mai", and any month other than 05 shows as Juin.
				// Every row needs a debut value here.
				String deb = calendrierItems.get(position).get("debut")
						.toString();
				String[] tabDeb = deb.split("-");

				if (tabDeb[1].compareTo("05") == 0)
					heure.setText(tabDeb[0] + " Mai");
				else
					heure.setText(tabDeb[0] + " Juin");

				return v;
			}
		};

		// Copies every field of the tapped row into string extras for Exposition; latitude and
		// longitude are always present, as the parser stores empty strings when the location can't
		// be read.
		calendrier.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent i = new Intent(getActivity().getApplicationContext(),
						Exposition.class);
				i.putExtra("id",
						calendrierItems.get(position).get("id").toString());
				i.putExtra("id_event",
						calendrierItems.get(position).get("id_event")
								.toString());
				i.putExtra("place",
						calendrierItems.get(position).get("place").toString());
				i.putExtra("title",
						calendrierItems.get(position).get("title").toString());
				i.putExtra("time",
						calendrierItems.get(position).get("time").toString());
				i.putExtra(
						"description",
						calendrierItems.get(position).get("description")
								.toString());
				i.putExtra(
						"categorie",
						calendrierItems.get(position).get("categorie")
								.toString());
				i.putExtra("contact",
						calendrierItems.get(position).get("contact")
								.toString());
				i.putExtra("debut",
						calendrierItems.get(position).get("debut").toString());
				i.putExtra("area",
						calendrierItems.get(position).get("area").toString());
				// fin is put in the map only when the end date parses, so get can return null; the
				// caught exception leaves the fin extra out instead of stopping the click.
				try {
					i.putExtra("fin",
							calendrierItems.get(position).get("fin").toString());
				} catch (Exception e) {
				}
				i.putExtra(
						"latitude",
						calendrierItems.get(position).get("latitude")
								.toString());
				i.putExtra(
						"longitude",
						calendrierItems.get(position).get("longitude")
								.toString());

				startActivity(i);
			}
		});

		calendrier.setAdapter(adapter);
		// Scrolling to the bottom of the list starts the next page download.
		calendrier.setOnScrollListener(new EndlessScrollListener());
		// ///////////////////////////// Fin calendrier de programme ///////

		// /////////////////////// Spinner ///////

		moisItems = new ArrayList<HashMap<String, Object>>();

		// The spinner offers two fixed months; the OK button treats the text "Mai" as May and any
		// other text as June.
		HashMap<String, Object> maiMap = new HashMap<String, Object>();
		maiMap.put("intitule", "Mai");
		moisItems.add(maiMap);

		HashMap<String, Object> juinMap = new HashMap<String, Object>();
		juinMap.put("intitule", "Juin");
		moisItems.add(juinMap);

		adapterMois = new SimpleAdapter(getActivity().getBaseContext(),
				moisItems, R.layout.quartier_item,
				new String[] { "intitule" }, new int[] { R.id.intitule }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View v = super.getView(position, convertView, parent);
				// Marque le mois actuellement selectionne
				ImageView icon = (ImageView) v.findViewById(R.id.selecteur);

				// Marks the row that matches the spinner's current selection; spinner is assigned
				// below before the adapter is attached, so it is set by the time rows are drawn.
				if (position == spinner.getSelectedItemPosition())
					icon.setBackgroundResource(R.drawable.checked);
				return v;
			}
		};
		spinner = (Spinner) getActivity().findViewById(R.id.spinner);
		// Choosing a month copies its label into the recherch_lieu field, which is the text the OK
		// button reads.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				EditText recherch_lieu = (EditText) getActivity()
						.findViewById(R.id.recherch_lieu);
				recherch_lieu.setText(moisItems.get(position)
						.get("intitule").toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spinner.setAdapter(adapterMois);

		// ////////////////// Clic sur la zone du mois ///////

		LinearLayout box = (LinearLayout) getActivity().findViewById(
				R.id.box_recherch_lieu);
		// Tapping anywhere in the month area opens the spinner's drop-down.
		box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Spinner spinner = (Spinner) getActivity().findViewById(
						R.id.spinner);
				spinner.performClick();

			}
		});

		TextView bouton_ok = (TextView) getActivity().findViewById(
				R.id.bouton_ok);
		bouton_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				TextView champsJour = (TextView) getActivity().findViewById(
						R.id.recherch_exposition);
				TextView champsMois = (TextView) getActivity().findViewById(
						R.id.recherch_lieu);

				String jour = "";
				String mois = "";

				// May allows days 1 to 31, anything else is handled as June with days 1 to 30;
				// non-numeric text throws NumberFormatException, which is caught and marks the
				// input invalid. For example Juin with 31 fails and shows the toast.
				if (champsMois.getText().toString().compareTo("Mai") == 0) {
					mois = "5";
					try {
						if ((Integer.parseInt(champsJour.getText().toString()) >= 1)
								&& (Integer.parseInt(champsJour.getText()
										.toString()) <= 31)) {
							valid = true;
							jour = champsJour.getText().toString();
						} else
							valid = false;
					} catch (Exception e) {
						valid = false;
					}
				} else {
					mois = "6";
					try {
						if ((Integer.parseInt(champsJour.getText().toString()) >= 1)
								&& (Integer.parseInt(champsJour.getText()
										.toString()) <= 30)) {
							valid = true;
							jour = champsJour.getText().toString();
						} else
							valid = false;
					} catch (Exception e) {
						valid = false;
					}
				}

				if (valid) {
					// Cacher le clavier
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(champsJour.getWindowToken(), 0);

					// No zero padding: Mai and day "7" give "2014-5-7".
					chaine = "2014-" + mois + "-" + jour;

					// The search task clears the list and fills it with the events of that date.
					DownLoadEventsSearch thread = new DownLoadEventsSearch();
					thread.execute();

				} else {

					Toast toast = Toast.makeText(getActivity()
							.getBaseContext(), "Verifier les dates",
							Toast.LENGTH_SHORT);
					toast.show();

				}

			}
		});
		// First page, requested at offset 0.
		DownLoadEventsAvenir thread = new DownLoadEventsAvenir();
		thread.execute();

	}

	/**
	 * Paging state machine: loading stays true until the list grows past previousTotal, and once
	 * the last row is visible with loading false, one next page download starts and loading goes
	 * true again.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {

		private int visibleThreshold = 20;
		private int currentPage = 0;
		private int previousTotal = 0;
		private boolean loading = true;

		public EndlessScrollListener() {
		}

		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (loading) {
				// For example, when the first page of 20 arrives, 20 > 0, so loading turns false
				// and previousTotal becomes 20.
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;
				}
			}

			// After one page and a menu click, the state is forced to one page of 20; if fewer
			// than 20 rows exist, loading stays true so no further page is asked for.
			if ((nombreChargement == 1) && cliquemenu) {
				loading = false;
				previousTotal = 20;
				cliquemenu = false;
				if (totalItemCount < 20)
					loading = true;
			}
			// The last row is on screen when the first visible index plus the visible count
			// reaches the total, for example 12 + 8 = 20.
			if (!loading
					&& (firstVisibleItem + visibleItemCount == totalItemCount)
					&& !(valid)) {
				// Bottom of the list reached: load the next page in the
				// background.

				DownLoadEventsNextPage thread = new DownLoadEventsNextPage();
				thread.execute();
				// Blocks further downloads from repeated scroll events until the list grows again.
				loading = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}

	/**
	 * Fetches the first page at offset 0 and appends it to the list.
	 */
	private class DownLoadEventsAvenir extends AsyncTask<String, String, String> {

		// the events downloaded, handed to the list on the UI thread
		ArrayList<HashMap<String, Object>> nouveauxItems = new ArrayList<HashMap<String, Object>>();
		// set when the answer can't be read, to tell the user
		boolean echec = false;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... arg0) {
			// If the request throws, jsonString stays empty; that and the error object used for a
			// null stream both fail to parse as an array below, which sets echec.
			String jsonString = "";
			InputStream inputStream = null;

			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(
						getResources().getString(R.string.lien_events_other)
								+ 0 + "/");
				HttpResponse httpResponse = httpclient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();
				inputStream = httpEntity.getContent();
				if (inputStream != null)
					jsonString = convertInputStreamToString(inputStream);
				else
					jsonString = "{\"error\":{\"message\":\"error\"}}";
				Log.e("debud", jsonString);
			} catch (Exception e) {
				Log.d("InputStream", e.toString());
			}

			// Here we get the JSON and make it into a list of items

			try {

				JSONArray json = new JSONArray(jsonString);

				// Incremented on the background thread and read by the scroll listener on the UI
				// thread.
				if (json.length() != 0)
					nombreChargement = nombreChargement + 1;

				// Server dates come as yyyy-MM-dd and are stored as dd-MM-yyyy, for example
				// "2014-05-07" becomes "07-05-2014", the form getView splits.
				SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat sdfo = new SimpleDateFormat("dd-MM-yyyy");
				for (int i = 0; i < json.length(); i++) {
					JSONObject c = json.getJSONObject(i);
					HashMap<String, Object> calendrierMap = new HashMap<String, Object>();

					// getString throws when a key is missing, which ends the loop and sets echec;
					// events already added to nouveauxItems are still shown.
					calendrierMap.put("place", c.getString("place"));
					calendrierMap.put("id", c.getString("id_record"));
					calendrierMap.put("id_event", c.getString("id_event"));
					calendrierMap.put("title", c.getString("title"));
					calendrierMap.put("time", c.getString("time"));
					calendrierMap.put("categorie", c.getString("category"));
					calendrierMap.put("description",
							c.getString("description"));
					calendrierMap.put("area", c.getString("area"));
					calendrierMap.put("contact", c.getString("contact"));
					try {
						calendrierMap.put(
								"debut",
								sdfo.format(sdfs.parse(c
										.getString("beginning"))));
					} catch (Exception e) {
					}
					try {
						calendrierMap.put(
								"fin",
								sdfo.format(sdfs.parse(c.getString("end"))));
					} catch (Exception e) {
					}
					try {

						// location is expected as "lat,lng"; without a comma, index 1 throws and
						// both values, including an already stored latitude, are set to empty
						// strings.
						String location = c.getString("location");
						String[] tabLoc = location.split(",");
						calendrierMap.put("latitude", tabLoc[0]);
						calendrierMap.put("longitude", tabLoc[1]);
					} catch (Exception e) {
						calendrierMap.put("latitude", "");
						calendrierMap.put("longitude", "");
						Log.e("location crash", e.toString());
					}

					nouveauxItems.add(calendrierMap);
				}

			} catch (Exception e) {
				Log.e("Crash Parsing", e.toString());
				echec = true;
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Once the fragment is detached there is no activity to update, so the result is
			// dropped.
			if (getActivity() == null)
				return;
			if (echec) Toast.makeText(getActivity().getBaseContext(), R.string.verifier_connexion, Toast.LENGTH_SHORT).show();

			// Appends, so this page goes after any rows already present.
			calendrierItems.addAll(nouveauxItems);
			adapter.notifyDataSetChanged();
			calendrier.invalidate();

			TextView line1 = (TextView) getActivity().findViewById(
					R.id.line111);
			TextView line2 = (TextView) getActivity().findViewById(
					R.id.line222);
			// line111 and line222 are shown only while the list is empty.
			if (calendrierItems.size() == 0) {
				line1.setVisibility(View.VISIBLE);
				line2.setVisibility(View.VISIBLE);
			} else {
				line1.setVisibility(View.GONE);
				line2.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Same parsing as the first page task, but requested at offset nombreChargement times 20, for
	 * example 20 after one non-empty answer.
	 */
	private class DownLoadEventsNextPage extends
			AsyncTask<String, String, String> {

		// the events downloaded, handed to the list on the UI thread
		ArrayList<HashMap<String, Object>> nouveauxItems = new ArrayList<HashMap<String, Object>>();
		// set when the answer can't be read, to tell the user
		boolean echec = false;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... arg0) {
			String jsonString = "";
			InputStream inputStream = null;

			try {
				HttpClient httpclient = new DefaultHttpClient();
				// The offset is read when the task runs, after the previous page has bumped the
				// counter.
				HttpGet httpGet = new HttpGet(
						getResources().getString(R.string.lien_events_other)
								+ (nombreChargement * 20) + "/");
				HttpResponse httpResponse = httpclient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();
				inputStream = httpEntity.getContent();
				if (inputStream != null)
					jsonString = convertInputStreamToString(inputStream);
				else
					jsonString = "{\"error\":{\"message\":\"error\"}}";
				Log.e("debud", jsonString);
			} catch (Exception e) {
				Log.d("InputStream", e.toString());
			}

			// Here we get the JSON and make it into a list of items

			try {

				JSONArray json = new JSONArray(jsonString);

				// An empty page leaves the counter unchanged, so a later scroll asks for the same
				// offset again.
				if (json.length() != 0)
					nombreChargement = nombreChargement + 1;

				SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat sdfo = new SimpleDateFormat("dd-MM-yyyy");
				for (int i = 0; i < json.length(); i++) {
					JSONObject c = json.getJSONObject(i);
					HashMap<String, Object> calendrierMap = new HashMap<String, Object>();

					calendrierMap.put("place", c.getString("place"));
					calendrierMap.put("id", c.getString("id_record"));
					calendrierMap.put("id_event", c.getString("id_event"));
					calendrierMap.put("title", c.getString("title"));
					calendrierMap.put("time", c.getString("time"));
					calendrierMap.put("categorie", c.getString("category"));
					calendrierMap.put("description",
							c.getString("description"));
					calendrierMap.put("area", c.getString("area"));
					calendrierMap.put("contact", c.getString("contact"));
					try {
						calendrierMap.put(
								"debut",
								sdfo.format(sdfs.parse(c
										.getString("beginning"))));
					} catch (Exception e) {
					}
					try {
						calendrierMap.put(
								"fin",
								sdfo.format(sdfs.parse(c.getString("end"))));
					} catch (Exception e) {
					}
					try {

						String location = c.getString("location");
						String[] tabLoc = location.split(",");
						calendrierMap.put("latitude", tabLoc[0]);
						calendrierMap.put("longitude", tabLoc[1]);
					} catch (Exception e) {
						calendrierMap.put("latitude", "");
						calendrierMap.put("longitude", "");
						Log.e("location crash", e.toString());
					}

					nouveauxItems.add(calendrierMap);
				}

			} catch (Exception e) {
				Log.e("Crash Parsing", e.toString());
				echec = true;
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			if (getActivity() == null)
				return;
			if (echec) Toast.makeText(getActivity().getBaseContext(), R.string.verifier_connexion, Toast.LENGTH_SHORT).show();

			calendrierItems.addAll(nouveauxItems);
			adapter.notifyDataSetChanged();
			calendrier.invalidate();

			TextView line1 = (TextView) getActivity().findViewById(
					R.id.line111);
			TextView line2 = (TextView) getActivity().findViewById(
					R.id.line222);
			if (calendrierItems.size() == 0) {
				line1.setVisibility(View.VISIBLE);
				line2.setVisibility(View.VISIBLE);
			} else {
				line1.setVisibility(View.GONE);
				line2.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fetches the events of the date in chaine and replaces the list with them.
	 */
	private class DownLoadEventsSearch extends AsyncTask<String, String, String> {

		// the events downloaded, handed to the list on the UI thread
		ArrayList<HashMap<String, Object>> nouveauxItems = new ArrayList<HashMap<String, Object>>();
		// set when the answer can't be read, to tell the user
		boolean echec = false;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... arg0) {
			String jsonString = "";
			InputStream inputStream = null;
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(
						getResources().getString(R.string.lien_search_event)
								+ chaine);
				HttpResponse httpResponse = httpclient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();
				inputStream = httpEntity.getContent();
				if (inputStream != null)
					jsonString = convertInputStreamToString(inputStream);
				else
					jsonString = "{\"error\":{\"message\":\"error\"}}";
				Log.e("debud", jsonString);
			} catch (Exception e) {
				Log.d("InputStream", e.toString());
			}

			// Here we get the JSON and make it into a list of items

			try {

				JSONArray json = new JSONArray(jsonString);

				// A non-empty search result also increases the counter that sets the paging
				// offset.
				if (json.length() != 0)
					nombreChargement = nombreChargement + 1;

				SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat sdfo = new SimpleDateFormat("dd-MM-yyyy");
				for (int i = 0; i < json.length(); i++) {
					JSONObject c = json.getJSONObject(i);

					HashMap<String, Object> calendrierMap = new HashMap<String, Object>();

					calendrierMap.put("place", c.getString("place"));
					calendrierMap.put("id", c.getString("id_record"));
					calendrierMap.put("id_event", c.getString("id_event"));
					calendrierMap.put("title", c.getString("title"));
					calendrierMap.put("time", c.getString("time"));
					calendrierMap.put("categorie", c.getString("category"));
					calendrierMap.put("description",
							c.getString("description"));
					calendrierMap.put("area", c.getString("area"));
					calendrierMap.put("contact", c.getString("contact"));
					try {
						calendrierMap.put(
								"debut",
								sdfo.format(sdfs.parse(c
										.getString("beginning"))));
					} catch (Exception e) {
					}
					try {
						calendrierMap.put(
								"fin",
								sdfo.format(sdfs.parse(c.getString("end"))));
					} catch (Exception e) {
					}
					try {

						String location = c.getString("location");
						String[] tabLoc = location.split(",");
						calendrierMap.put("latitude", tabLoc[0]);
						calendrierMap.put("longitude", tabLoc[1]);
					} catch (Exception e) {
						calendrierMap.put("latitude", "");
						calendrierMap.put("longitude", "");
						Log.e("location crash", e.toString());
					}

					nouveauxItems.add(calendrierMap);
				}

			} catch (Exception e) {
				Log.e("Crash Parsing", e.toString());
				echec = true;
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			if (getActivity() == null)
				return;
			if (echec) Toast.makeText(getActivity().getBaseContext(), R.string.verifier_connexion, Toast.LENGTH_SHORT).show();

			// Clearing first makes the search result replace the paged rows rather than follow
			// them; on failure the list becomes empty and the empty message appears.
			calendrierItems.clear();
			calendrierItems.addAll(nouveauxItems);
			adapter.notifyDataSetChanged();
			calendrier.invalidate();

			TextView line1 = (TextView) getActivity().findViewById(
					R.id.line111);
			TextView line2 = (TextView) getActivity().findViewById(
					R.id.line222);
			if (calendrierItems.size() == 0) {
				line1.setVisibility(View.VISIBLE);
				line2.setVisibility(View.VISIBLE);
			} else {
				line1.setVisibility(View.GONE);
				line2.setVisibility(View.GONE);
			}
		}
	}

	// //////////////////// Conversion du flux en String /////
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		// Lines are joined with no separator, which leaves JSON content intact; the stream is
		// closed after the last line is read.
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}

}
