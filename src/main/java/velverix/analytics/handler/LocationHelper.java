package velverix.analytics.handler;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import org.json.JSONObject;

import velverix.context.prefs.DeviceUtils;

class LocationHelper {

	private static Location lastLocation, previousLocation;
	private static GoogleApiClient apiClient;

	static void requestLocation(Context context) {

		try {

			lastLocation = null;
			if (DeviceUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) || DeviceUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
				try {
					apiClient = new GoogleApiClient.Builder(context).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
						@Override
						@SuppressLint("MissingPermission")
						public void onConnected (@Nullable Bundle bundle){

							LocationRequest locationRequest = new LocationRequest();
							locationRequest.setInterval(1);
							locationRequest.setFastestInterval(1);
							locationRequest.setNumUpdates(1);
							locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
							try{
								LocationServices.FusedLocationApi.requestLocationUpdates(apiClient,
										locationRequest, locationListener);
							}catch(Exception e){}
						}

						@Override
						public void onConnectionSuspended ( int i){

						}
					}).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
						@Override
						public void onConnectionFailed (@NonNull ConnectionResult connectionResult){

						}
					}).addApi(LocationServices.API).build();
					apiClient.connect();
				} catch (IllegalStateException ignored) {
				}
			}
		} catch (Exception ignored) {
		}
	}

	@SuppressLint("MissingPermission")
	static JSONObject getLocationJson(Context context) {

		JSONObject locationJson = new JSONObject();
		try {
			if (DeviceUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) || DeviceUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
				try {
					if ((lastLocation == null) && (apiClient != null && apiClient.isConnected())) {
						lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
					}
				} catch (Exception e) {
				}
				if (lastLocation != null) {
					locationJson.put("Lat", lastLocation.getLatitude());
					locationJson.put("Lng", lastLocation.getLongitude());
					locationJson.put("Alt", lastLocation.getAltitude());
					locationJson.put("Spd", lastLocation.getSpeed());
					previousLocation = lastLocation;
				} else if (previousLocation != null && (System.currentTimeMillis() - previousLocation.getTime()) < (30 * 60 * 1000)) {
					locationJson.put("Lat", previousLocation.getLatitude());
					locationJson.put("Lng", previousLocation.getLongitude());
					locationJson.put("Alt", previousLocation.getAltitude());
					locationJson.put("Spd", previousLocation.getSpeed());
				}
			}
		} catch (Exception ignored) {
		}
		return locationJson;
	}

	private static LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			lastLocation = location;
			try{
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationListener);
			}catch(Exception e){}
		}
	};
}
