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
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment listing tomorrow's events, 20 per page. The first page loads when the fragment is
 * created; later pages load when the list is scrolled to its end.
 */
public class ProgrammeContentDemain extends Fragment {
	
	public ProgrammeContentDemain(){
		
	}
	 
	
	/**
	 * Number of non-empty pages received so far. The next page is requested at offset
	 * nombreChargement*20. The download tasks write it in the background, and onScroll reads it.
	 */
	private int nombreChargement=0;
	public SimpleAdapter adapter;
	public ArrayList<HashMap<String,Object>> calendrierItems;
	public ListView calendrier;
	
	private boolean cliquemenu=false;
	
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
			
		return inflater.inflate(R.layout.programme_content,null);
	
	}
	
	
@Override
public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	
	
	//Chargement de la liste du calendrier
	//On créé une liste d'items
	calendrierItems = new ArrayList<HashMap<String,Object>>();
	
	//On déclare la ListView
	calendrier =  (ListView) getActivity().findViewById(R.id.demain);	
	
	
	//Adapteur et clickListener
	adapter =  new SimpleAdapter(getActivity().getBaseContext(), calendrierItems,
	        R.layout.calendrier_item_deux,
	        new String[] {"time","categorie","title","place"},
	        new int[] {R.id.heure,R.id.atelier, R.id.titre,R.id.quartier});

	//Listener sur la liste
	calendrier.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    // "fin" is absent when the end date could not be parsed. Its lookup then throws, and the
	    // end-date extra is left out.
	    public void onItemClick(AdapterView<?> a, View v, int position, long id)
	    {
	    //Intent vers la page détail de l'exposition
	    
	    	Intent i = new Intent(getActivity().getApplicationContext(), Exposition.class);
	    	i.putExtra("id",calendrierItems.get(position).get("id").toString());
	    	i.putExtra("id_event",calendrierItems.get(position).get("id_event").toString());
	    	i.putExtra("place",calendrierItems.get(position).get("place").toString());
	    	i.putExtra("title",calendrierItems.get(position).get("title").toString());
	    	i.putExtra("time",calendrierItems.get(position).get("time").toString());
	    	i.putExtra("description",calendrierItems.get(position).get("description").toString());
	    	i.putExtra("categorie",calendrierItems.get(position).get("categorie").toString());
	    	i.putExtra("contact",calendrierItems.get(position).get("contact").toString());
	    	i.putExtra("debut",calendrierItems.get(position).get("debut").toString());
	    	i.putExtra("area",calendrierItems.get(position).get("area").toString());
	    	try{
	    	i.putExtra("fin",calendrierItems.get(position).get("fin").toString());
	    	}catch(Exception e){
	    		//Pas de date de fin
	    	}
	    	// latitude and longitude are always both present, as empty strings when the event has
	    	// no readable location.
	    	i.putExtra("latitude",calendrierItems.get(position).get("latitude").toString());
	    	i.putExtra("longitude",calendrierItems.get(position).get("longitude").toString());
	    	
	    	startActivity(i);
	    	
	        }
	});
	
	calendrier.setAdapter(adapter);
	// Pages after the first are requested only by this listener.
	calendrier.setOnScrollListener(new EndlessScrollListener());
    
	
	// First page, at offset 0.
	DownLoadEventsTomorrow thread= new DownLoadEventsTomorrow();
	thread.execute();
	
}


/**
 * Reads the whole body and joins lines without line breaks, which JSON tolerates. Uses the
 * platform default charset and closes the stream.
 */
private static String convertInputStreamToString(InputStream inputStream) throws IOException{
    BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
    String line = "";
    String result = "";
    while((line = bufferedReader.readLine()) != null)
        result += line;

    inputStream.close();
    return result;

}

/**
 * Loads the first page. Parsing runs in the background; the shared list is only changed in
 * onPostExecute, on the UI thread.
 */
private class DownLoadEventsTomorrow extends AsyncTask<String, String, String> {

	   // the events downloaded, handed to the list on the UI thread
	   ArrayList<HashMap<String,Object>> nouveauxItems=new ArrayList<HashMap<String,Object>>();
	   // set when the answer can't be read, to tell the user
	   boolean echec = false;

	   // Do the long-running work in here
	   protected String doInBackground(String... f_url) {
		   
		   InputStream inputStream = null;
		    String result = "";
		    
	    try {
	    	

	        HttpClient httpclient = new DefaultHttpClient();
	        // The resource URL is followed by the offset and a slash, here "0/".
	        HttpGet httpGet = new HttpGet(getResources().getString(R.string.lien_events_tomorrow)+0+"/");
	        
	        HttpResponse httpResponse = httpclient.execute(httpGet);
	        
	       inputStream = httpResponse.getEntity().getContent();

	        
	        // A null body yields an error object, not an array, so the parse below fails and the
	        // connection toast is shown. A thrown exception leaves result empty, with the same
	        // outcome.
	        if(inputStream != null)
	            result = convertInputStreamToString(inputStream);
	        else
	            result = "{\"error\":{\"message\":\"error\"}}";
	        Log.e("debud",result);
	        
	    } catch (Exception e) {
	        Log.d("InputStream", e.toString());
	    }
		   
		   
		   try {
			   
			   JSONArray json = new JSONArray(result);
			   // An empty page does not advance the offset.
			   if(json.length()!=0){
				   
				   nombreChargement++;
				   
				   
			   }
			   
			   SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			   SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy");
		        for(int i = 0;i < json.length();i++){
		        	
	            
		            JSONObject c = json.getJSONObject(i);
		            // creating new HashMap
					HashMap<String,Object> calendrierMap=new HashMap<String,Object>();
					
					// adding each child node to HashMap key => value
					
					calendrierMap.put("id",c.getString("id_record"));
					calendrierMap.put("id_event",c.getString("id_event"));
					calendrierMap.put("place",c.getString("place"));
					calendrierMap.put("title",c.getString("title"));
					calendrierMap.put("time",c.getString("time"));
					calendrierMap.put("categorie",c.getString("category"));
					calendrierMap.put("description",c.getString("description"));
					calendrierMap.put("area",c.getString("area"));
					
					calendrierMap.put("contact",c.getString("contact"));
					// Construction d'un objet Date à partir d'une chaîne
					try{
					// Dates arrive as yyyy-MM-dd and are stored day first as dd-MM-yyyy. A missing
					// or unparsable value just leaves the key out.
					calendrierMap.put("debut",sdf2.format(sdf.parse(c.getString("beginning"))));
					}catch(Exception e){
					}
					try{
					calendrierMap.put("fin",sdf2.format(sdf.parse(c.getString("end"))));
					}catch(Exception e){
					}
					
					// Location
					try{
						String location=c.getString("location");
						
						
						// "lat,lng" splits into tabLoc[0] and tabLoc[1]. Without a comma,
						// tabLoc[1] throws and the catch overwrites both keys with empty strings,
						// so they always come as a pair.
						String[] tabLoc = location.split(",");

						
						calendrierMap.put("latitude",tabLoc[0]);
						calendrierMap.put("longitude",tabLoc[1]);
						
					}catch(Exception crash){
						
						calendrierMap.put("latitude","");
						calendrierMap.put("longitude","");
						Log.e("location crash",crash.toString() );
					}
					
					// adding HashList to ArrayList
					nouveauxItems.add(calendrierMap);
		        }
	        
		   }catch(Exception e){
			   Log.e("Crash Parsing",e.toString());
			   echec = true;
		   }
	      return "";
	   }

	   protected void onPreExecute() {
		   
	   }
	   
	   protected void onPostExecute(String result){
		   // The fragment may have been detached while the download ran; the results are then
		   // dropped.
		   if(getActivity()==null){
			   return;
		   }
		   if (echec) Toast.makeText(getActivity().getBaseContext(), R.string.verifier_connexion, Toast.LENGTH_SHORT).show();
		   // After a parse error, the events read before it are still added.
		   calendrierItems.addAll(nouveauxItems);
		   adapter.notifyDataSetChanged();
		   calendrier.invalidate();
		   //on récupre le texte intitulé
		   TextView line1 = (TextView)  getActivity().findViewById(R.id.line11);
		   TextView line2 = (TextView)  getActivity().findViewById(R.id.line22);
		   //si la taille de l'arraylist sur lequel est générée la liste des expositions a une taille nulle
		   //cela signifie qu'il n'y a pas de résultats donc affiché les textView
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
 * Same parsing as the first-page task; only the offset differs: 20 after one non-empty page, 40
 * after two.
 */
private class DownLoadEventsNextPage extends AsyncTask<String, String, String> {

	   // the events downloaded, handed to the list on the UI thread
	   ArrayList<HashMap<String,Object>> nouveauxItems=new ArrayList<HashMap<String,Object>>();
	   // set when the answer can't be read, to tell the user
	   boolean echec = false;

	   // Do the long-running work in here
	   protected String doInBackground(String... f_url) {
		   InputStream inputStream = null;
		    String result = "";
		    
	    try {
	    	
	    

	        HttpClient httpclient = new DefaultHttpClient();
	        // The multiplier assumes the server returns 20 events per page.
	        HttpGet httpGet = new HttpGet(getResources().getString(R.string.lien_events_tomorrow)+nombreChargement*20+"/");
	        
	        HttpResponse httpResponse = httpclient.execute(httpGet);
	        
	       inputStream = httpResponse.getEntity().getContent();

	        
	        if(inputStream != null)
	            result = convertInputStreamToString(inputStream);
	        else
	            result = "{\"error\":{\"message\":\"error\"}}";
	        Log.e("debud",result);
	        
	    } catch (Exception e) {
	        Log.d("InputStream", e.toString());
	    }
		   
		   
		   try {
			   
			   JSONArray json = new JSONArray(result);
			   if(json.length()!=0){
			   
			   nombreChargement++;
			   
			   
			   }
			   
			   SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			   SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy");
		        for(int i = 0;i < json.length();i++){
		        	
		           
		            JSONObject c = json.getJSONObject(i);
		            // creating new HashMap
					HashMap<String,Object> calendrierMap=new HashMap<String,Object>();
					
					// adding each child node to HashMap key => value
					calendrierMap.put("id",c.getString("id_record"));
					calendrierMap.put("id_event",c.getString("id_event"));
					calendrierMap.put("place",c.getString("place"));
					calendrierMap.put("title",c.getString("title"));
					calendrierMap.put("time",c.getString("time"));
					calendrierMap.put("categorie",c.getString("category"));
					
					calendrierMap.put("description",c.getString("description"));
					calendrierMap.put("area",c.getString("area"));
					
					calendrierMap.put("contact",c.getString("contact"));
					// Construction d'un objet Date à partir d'une chaîne
					try{
					calendrierMap.put("debut",sdf2.format(sdf.parse(c.getString("beginning"))));
					}catch(Exception e){
					}
					try{
					calendrierMap.put("fin",sdf2.format(sdf.parse(c.getString("end"))));
					}catch(Exception e){
					}
					
					// Location
					try{
						String location=c.getString("location");
						
						String[] tabLoc = location.split(",");

						
						calendrierMap.put("latitude",tabLoc[0]);
						calendrierMap.put("longitude",tabLoc[1]);
						
					}catch(Exception crash){
						
						calendrierMap.put("latitude","");
						calendrierMap.put("longitude","");
						Log.e("location crash",crash.toString() );
					}
					
					// adding HashList to ArrayList
					nouveauxItems.add(calendrierMap);
					
		        }
	        
		   }catch(Exception e){
			   Log.e("Crash Parsing",e.toString());
			   echec = true;
		   }
	      return "";
	   }

	   protected void onPreExecute() {
		   
	   }
	   
	   protected void onPostExecute(String result){
		   if(getActivity()==null){
			   return;
		   }
		   if (echec) Toast.makeText(getActivity().getBaseContext(), R.string.verifier_connexion, Toast.LENGTH_SHORT).show();
		   calendrierItems.addAll(nouveauxItems);
		   adapter.notifyDataSetChanged();
		   calendrier.invalidate();
		   TextView line1 = (TextView)  getActivity().findViewById(R.id.line11);
		   TextView line2 = (TextView)  getActivity().findViewById(R.id.line22);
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
     * Requests the next page when the last row is visible, with at most one request pending at a
     * time.
     */
    public class EndlessScrollListener implements AbsListView.OnScrollListener {
        
    	 // Sensitivity
        private int visibleThreshold = 20;
        // The current offset index of data you have loaded
        private int currentPage = 0;
        // The total number of items in the dataset after the last load
        private int previousTotal = 0;
        // True if we are still waiting for the last set of data to load.
        private boolean loading = true;
        
        public EndlessScrollListener() {
        }
        public EndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }
        
    	
        
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        	
        	
        	
            // On vérifie si la ListView scrolle
            if (loading) {
                // On vérifie si la taille du dataset a changé
                if (totalItemCount > previousTotal) {
                    // On incrémente la page du ListView et on assume un scroll
                    previousTotal = totalItemCount;
                    // loading stays true until the row count grows past previousTotal. An empty or
                    // failed page never grows it, so paging stops there.
                    loading = false;
                    currentPage++;
                }
            }
            //Après un clic sur un menu, si la liste contient moins de 20 elements
            //elle ne défile pas : on réinitialise donc l'état du chargement
            if (nombreChargement==1 && cliquemenu==true){
            	loading = false;
            	previousTotal = 20;
            	
            	cliquemenu=false;
            	
            	//...si lerésultat est inferieur à 20
            	
        		if (totalItemCount<(20)){
        			
        			loading=true;
        			
        		}
            	
            	
            	
            }
            // Exact equality means the last row has been reached. A first page short enough to fit
            // on screen triggers the next request without any scroll.
            if (!loading && (firstVisibleItem + visibleItemCount) == totalItemCount) {
            	
                // I load the next page of results
            	DownLoadEventsNextPage thread= new DownLoadEventsNextPage();
        	 	thread.execute();
                // Blocks further requests until the new rows arrive.
                loading = true;
                
            }

        }

        
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
        
       
    }


}
