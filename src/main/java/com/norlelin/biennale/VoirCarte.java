/*
 * Shows one event on a map beside a second fixed marker, with header buttons to close the screen,
 * go home or open the credits. The event position comes from latitude and longitude string extras,
 * and an empty latitude means the event has no position, so the camera falls back to fixed
 * coordinates.
 */
package com.norlelin.biennale;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class VoirCarte extends FragmentActivity {
	
	private GoogleMap map;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map_solo);
		
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
		        .findFragmentById(R.id.lamap);
		map = mapFragment.getMap();
		
		
		// The extras must be present; when latitude is non-empty, both strings must hold numbers
		// that Float.parseFloat accepts.
		if(this.getIntent().getExtras().getString("latitude").compareTo("") != 0)
		{
			
			
			map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(Float.parseFloat(this.getIntent().getExtras().getString("latitude")), Float.parseFloat(this.getIntent().getExtras().getString("longitude")))));
			
			LatLng point = new LatLng(Float.parseFloat(this.getIntent().getExtras().getString("latitude")), Float.parseFloat(this.getIntent().getExtras().getString("longitude")));
			map.addMarker(new MarkerOptions()
			.position(point)
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.detail_map)));
		
		}
		else
			// No location for the event: center on the default area
			map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(14.694033, -17.465179)));
		
		// Marker for the village
		LatLng point = new LatLng(14.687406, -17.437223);
		// This marker is added whether or not the event has a position.
		map.addMarker(new MarkerOptions()
		.position(point)
		.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_village)));
		
		
		// Zoom level 13 is animated after the instant move, so the map first jumps to the centre
		// and then zooms in.
		CameraUpdate zoom=CameraUpdateFactory.zoomTo(13);
		map.animateCamera(zoom);
		
		
		TextView enteteTitre = (TextView) findViewById(R.id.enteteTitre);
		// The header title and the back arrow both close this screen and return to the previous
		// one.
		enteteTitre.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		LinearLayout home = (LinearLayout) findViewById(R.id.home);
		home.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent init = new Intent(getApplicationContext(), MainActivity.class);
		        init.putExtra("extra", "1");
		        // If MainActivity is already in the task, CLEAR_TOP closes the activities above it
		        // instead of stacking a new copy; the extra "1" goes along to it.
		        init.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity(init);
			}
		});
		
		LinearLayout credit = (LinearLayout) findViewById(R.id.info);
		credit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent init = new Intent(getApplicationContext(), CreditActivity.class);
				startActivity(init);
			}
		});
		
		
		
	}
}
