/*
 * Shows the programme as three swipeable tabs (today, tomorrow and upcoming) in a ViewPager with a
 * TabPageIndicator above it. onCreate builds the fragment list and the titles in CONTENT in the
 * same order, so index i of one names index i of the other, then hands the list to SpecialAdapter.
 * Three header views close the activity, and the info view opens CreditActivity.
 */
package com.norlelin.biennale;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;

import java.util.List;
import java.util.Vector;

public class ProgrammeActivity extends FragmentActivity {

	public List<Fragment> fragments;
	public String[] CONTENT;
	public SpecialAdapter mPagerAdapter;
	public FragmentManager fragmentManager;
	public ViewPager pager;
    public TabPageIndicator indicator;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features are fixed once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.programme);
		
		this.fragments = new Vector<Fragment>();
		
		CONTENT = new String[3];
		CONTENT[0] = "Aujourd'hui";
		CONTENT[1] = "Demain";
		CONTENT[2] = "A venir";
		
		// The adding order sets page order: index 0 is today, 1 tomorrow and 2 upcoming, matching
		// CONTENT.
		ProgrammeContentActivity aujourdhui = new ProgrammeContentActivity();
		ProgrammeContentDemain demain = new ProgrammeContentDemain();
		ProgrammeContentAvenir aVenir = new ProgrammeContentAvenir();
		fragments.add(aujourdhui);
		fragments.add(demain);
		fragments.add(aVenir);
		
		pager = (ViewPager) findViewById(R.id.viewpager);
		fragmentManager = getSupportFragmentManager();
		mPagerAdapter = new SpecialAdapter (fragmentManager, fragments);
		
        pager.setAdapter(mPagerAdapter);
        indicator = (TabPageIndicator)findViewById(R.id.indicator);
        // Bound after the pager has its adapter, since the indicator reads the page count and
        // titles from it.
        indicator.setViewPager(pager);
		
		TextView enteteTitre = (TextView) findViewById(R.id.enteteTitre);
		enteteTitre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		LinearLayout home = (LinearLayout) findViewById(R.id.home);
		home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		
		LinearLayout credit = (LinearLayout) findViewById(R.id.info);
		credit.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{				
				Intent init = new Intent(getApplicationContext(), CreditActivity.class);
				startActivity(init);
			}
		});
	}
	
	/**
	 * getItem and getCount read the outer activity's fragments list directly, so changes to that
	 * list show through the adapter.
	 */
	class SpecialAdapter extends FragmentStatePagerAdapter
    {

        
        public SpecialAdapter(FragmentManager fm, List<Fragment> fragments) 
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            return ProgrammeActivity.this.fragments.get(position);
        }

        @Override
        public int getCount()
        {
            return ProgrammeActivity.this.fragments.size();
        }

        @Override
        public int getItemPosition(Object object) 
        {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged
            // and rebuild it.
            return POSITION_NONE;
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
          // The modulo keeps the index within the three titles; position 4 would map to
          // CONTENT[1].
          return CONTENT[position % CONTENT.length];
        }
    }

}
