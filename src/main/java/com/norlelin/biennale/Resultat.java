package com.norlelin.biennale;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;

import java.util.List;
import java.util.Vector;

/**
 * Two-page pager showing the search results as a list and on a map, with tabs above.
 */
public class Resultat extends FragmentActivity {

		
		
		
		// VIEWPAGER UTILISEE POUR AFFICHER LES DEUX SLIDES LA LISTE ET LA MAP
		public ViewPager pager;
		
		
		//SPECIALADAPTATER
		public SpecialAdapter mPagerAdapter;
		//Fragmentmanger est necessaire pour l'adaptor pour l'associé aux fragments
		public FragmentManager fragmentManager;
		//CONTIENS NOS DEUX FRAGMENTS COMME LA LISTE ET LA MAP
		public List<Fragment> fragments;
		//Gestion de l'afficahge de la barre layout en dessous de la viewpager
		public TabPageIndicator indicator ;
		
		//GESTION DES DIFFERENTS TITRES QUI S'AFFICHENT SUR LA BARRE LAYOUT
		public String[] CONTENT;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			// Must come before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);			
			setContentView(R.layout.resultat);
			
			//AFFECTATION DE LA VViewPager et du fragmentmanger
			
			fragments = new Vector<Fragment>();
	        
	        //DEFINITION DES ENTETES POUR CHAQUE SLIDE;
	        
	        CONTENT = new String[] {"Résultats", "Voir sur une carte"};
	        
	        //ON CREE LA LISTE
	       ResultatList resultat=new ResultatList();
	       //ON PASSE LES ARGUMENTS
	       Bundle bundle = new Bundle();
		  
	        // The launching Intent must carry extras, or getExtras() returns null and this throws.
	        // Both fragments receive this same Bundle with the search text and place.
	        bundle.putString("recherche", getIntent().getExtras().getString("recherche"));
	        bundle.putString("lieu", getIntent().getExtras().getString("lieu"));
	        
	        
	       resultat.setArguments(bundle);
	       //ON CREER LA MAP
	       MapActivity map=new MapActivity();
	       map.setArguments(bundle);
	       //ON JOINT LES FRAGMENTS
	       fragments.add(resultat);
	       fragments.add(map);
	        
	        
	        pager = (ViewPager) findViewById(R.id.viewpager);
	        fragmentManager = this.getSupportFragmentManager();
	        
	        
	        mPagerAdapter = new SpecialAdapter(fragmentManager, fragments);
	        
	        pager.setAdapter(mPagerAdapter);
	        indicator = (TabPageIndicator)findViewById(R.id.indicator);
	        // The pager must already have its adapter; TabPageIndicator rejects a pager without
	        // one.
	        indicator.setViewPager(pager);
	        
	        TextView enteteTitre=(TextView) findViewById(R.id.enteteTitre);
			enteteTitre.setOnClickListener(new View.OnClickListener() {
	 
				@Override
				public void onClick(View arg0) {
					
				// The title, back arrow and home button all just close this screen.
				Resultat.this.finish();

				}
	 
			});
			
			//Bouton en haut
			ImageView back=(ImageView) findViewById(R.id.back);
			back.setOnClickListener(new View.OnClickListener() {
	 
				@Override
				public void onClick(View arg0) {
					
				Resultat.this.finish();

				}
	 
			});
			
			//Bouton en bas
			LinearLayout home=(LinearLayout) findViewById(R.id.home);
			home.setOnClickListener(new View.OnClickListener() {
	 
				@Override
				public void onClick(View arg0) {
					
				Resultat.this.finish();

				}
	 
			});
			
			LinearLayout credit=(LinearLayout) findViewById(R.id.info);
			credit.setOnClickListener(new View.OnClickListener() {
	 
				@Override
				public void onClick(View arg0) {
					Intent info = new Intent(getApplicationContext(),CreditActivity.class);
					startActivity(info);

				}
	 
			});
	        
		}
		
	
			
		/*END ONCREATE*/
		
	class SpecialAdapter extends FragmentStatePagerAdapter {


	        public SpecialAdapter(FragmentManager fm, List<Fragment> fragments) {
	            super(fm);

	        }

	        @Override
	        public Fragment getItem(int position) {
	            // Pages come from the activity's fragments field; the list passed to the
	            // constructor is not kept.
	            return Resultat.this.fragments.get(position);
	        }

	        

	        @Override
	        public int getCount() {
	            return Resultat.this.fragments.size();
	        }
	        
	        @Override
	    	public int getItemPosition(Object object) {
	    		// Every page counts as changed, so notifyDataSetChanged rebuilds all pages.
	    		return POSITION_NONE;
	    	}
	        
	     // Returns the page title for the top indicator
		    @Override
		    public CharSequence getPageTitle(int position) {
		    // The modulo keeps the index inside CONTENT; with two titles and two pages, each page
		    // gets its own title.
		    return CONTENT[position % CONTENT.length];
		    }

	    }




		

}
