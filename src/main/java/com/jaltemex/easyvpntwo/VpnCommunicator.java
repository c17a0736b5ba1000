/*
 * Sends the app's server requests through one Volley queue and reports outcomes to a VpnResponse
 * listener. getMainTunnel fetches the main tunnel address and stores it through
 * SettingPreferences.parseFromMainTunnel; vpnDetails and vpnDetailsLog POST form fields to a URL
 * built from ip, port and path and run the reply through parseFromJson; getServerList POSTs for
 * the country list, builds Country objects and then processes them on a separate thread. Replies
 * arrive asynchronously in Volley's listeners, so callers learn results only through iVpnResponse,
 * and requestQueueCancel drops whatever is still queued.
 */
package com.jaltemex.easyvpntwo;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VpnCommunicator {
	/**
	 * The only listener for all results; every call site except selectServer checks it for null,
	 * so results arriving while it is unset are dropped.
	 */
	public VpnResponse iVpnResponse;
	/**
	 * One queue per instance, created in the constructor and shared by every request this class
	 * sends.
	 */
	RequestQueue requestQueue;
	private Context context;
	private static VpnCommunicator sInstance;
	/**
	 * Filled by getServerList's response handler and read by fetchCountryLatency on another
	 * thread; each parsed response replaces it with a new list.
	 */
	ArrayList<Country> myList;
	private SettingPreferences preferences;
	Boolean tunnelResponse = false;
	MainActivity mainActivity;
	/**
	 * Sent as the app query parameter by getMainTunnel.
	 */
	String app;
	/**
	 * Takes the shared SettingPreferences, so parsed replies land in the same cache the rest of
	 * the app reads.
	 */
	public VpnCommunicator(Context context) {
		this.context = context;
		myList = new ArrayList<Country>();
		app = "YOUR_APP_ID";
		requestQueue = Volley.newRequestQueue(this.context);
		preferences = SettingPreferences.getInstance(this.context);
	}
	/**
	 * Synchronized lazy creation on the application context; contexts passed on later calls are
	 * ignored.
	 */
	public static synchronized VpnCommunicator getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VpnCommunicator(context.getApplicationContext());
        }
        return sInstance;
    }
	public void getMainTunnel() {
		final String url = "https://auth-server.example/?app="+app;
		// GET with no body; the reply must be a JSON object for onResponse to be reached.
		JsonObjectRequest mainServerRequest = new JsonObjectRequest(Request.Method.GET, url,null,new Response.Listener<JSONObject>() {
			     @Override
			     public void onResponse(JSONObject object) {
			                 System.out.println(" Main tunnel  response from server  "+object.toString()+url);
			                 // The object is turned back into text for parseFromMainTunnel, which
			                 // stores ip, port and path; only a result of 1 notifies the listener,
			                 // so a bad reply reaches it as no call at all.
			                 int readCode = preferences.parseFromMainTunnel(object.toString());
			                 if(readCode == 1)
			                 {
			                	 if(iVpnResponse != null){
			                		 iVpnResponse.tunnelResponse(true);
			                		 System.out.println(" Parse from Main Tunnel Json object "+readCode);
			                	 }
			                 }
			                 else{
			                	 System.out.println(" Error response from Json Object");			                	 
			                 }

			     }
			     },
			     new Response.ErrorListener() {
			 @Override
			 public void onErrorResponse(VolleyError error) {			
			 System.out.println("An Error occurred while making the request"+error.getMessage());
			 }
			 });	
		requestQueue.add(mainServerRequest);
	}
	public void vpnDetails(final int acctype,final int mnc,final int mcc, final String server_id, String ip, int port, String path, final int transport_type,final String uuid, final int logoutStatus) {
		String url="",urlPort="";
		String scheme = "http";

		// Default ports are left out of the URL
		if(port==443||port==80){
			urlPort="";
		}
		else{
			urlPort=""+port;			
		}
		if(preferences.getMain_tunnel_port() == 443){
			scheme = "https";
		}
		
		url = scheme+"://"+ip+":"+urlPort+path;		
		System.out.println(" Requesting vpn details connection time  "+url+"   port "+port +" "+acctype);
		try {
			
			StringRequest connectionRequest = new StringRequest(
					Request.Method.POST, url,
					new Response.Listener<String>() {
	
						@Override
						public void onResponse(String connectionResponse) {
							System.out.println("Response from Server connection time "+connectionResponse);
							
							// parseFromJson stores the status and, for 1, the tunnel settings
							// before returning, so the listener can read them from
							// SettingPreferences inside its callback.
							int readCode = preferences.parseFromJson(connectionResponse);
							System.out.println("Result Code  " + readCode);
							
							// 1 reports connected, 2 expired, 4 device mismatch and 7 user and
							// device mismatch, while 6 is only logged; every other code, including
							// 3, 5, 0 and the parse results 8 and 9, reports authentication
							// failure.
							if(readCode == 1){
								System.out.print(" Result Response from Server connection time Ok  ");
				                 if(iVpnResponse != null)
				                	 iVpnResponse.vpnConnectedResponse();
							}
							else if(readCode ==  2){
								if(iVpnResponse != null){
									System.out.print(" Username password or pin is  expired   ");
									iVpnResponse.expiredDateResponse();
								}
							}
							else if(readCode == 4){
								if(iVpnResponse != null){
									iVpnResponse.deviceIdNotMatchResponse();
									System.out.print(" Device id not match   ");
									}								
							}else if(readCode == 6){
								System.out.print(" Device id not match when status 6 ");									
							}else if(readCode == 7){
								if(iVpnResponse != null){									
									iVpnResponse.userIdDeviceIdNotMatchResponse();									
									}
									System.out.print(" Username|Password|DeviceID not valid ");									
								}else{
								if(iVpnResponse != null){								
								iVpnResponse.authenticateFailedResponse();
								}
								System.out.print("Authentication failed  Username password Or pin not match  ");
							}								
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("Error.Respons ",error.getMessage()==null?"Error.Response VPN Details":error.getMessage());
							System.out.println("Error response from server "+error.getMessage());
							// no answer is handled as an unreadable one (parseFromJson's 8 and 9)
							if(iVpnResponse != null)
								iVpnResponse.authenticateFailedResponse();
						}
					})
			{
				/*
				 * Form parameters of the POST request
				 */
	
				@Override
				protected Map<String, String> getParams() {
					// Volley calls this when writing the request body and sends the entries
					// form-encoded, with every number as a decimal string.
					Map<String, String> params = new HashMap<String, String>();
					params.put("acctype", String.valueOf(acctype));
					params.put("mnc", String.valueOf(mnc));
					params.put("mcc", String.valueOf(mcc));
					params.put("server_id", server_id);
					params.put("ip", ip);
					params.put("port", String.valueOf(port));
					params.put("path", path);
					params.put("transport_type", String.valueOf(transport_type));
					params.put("uuid", uuid);
					params.put("logout", String.valueOf(logoutStatus));
					System.out.println(" VPN respnse details "+params.toString());
					return params;
				}
	
			};
			requestQueue.add(connectionRequest);
		} catch (Exception e) {
			System.out.println("An Error occurred while making the request 2"+e.getMessage());
		}	

	}
	/**
	 * Posts the same form as vpnDetails minus transport_type to a URL built the same way; the
	 * reply still goes through parseFromJson, so the status and, for status 1, the tunnel settings
	 * are stored, but no listener method is called.
	 */
	public void vpnDetailsLog(final int acctype,final int mnc,final int mcc, final String server_id, String ip, int port, String path,final String uuid, final int logoutStatus) {
		String urlPort = "",url="";
		String scheme = "http";
		if(port==443||port==80){
			urlPort="";
		}
		else{
			urlPort=""+port;			
		}
		if(preferences.getMain_tunnel_port() == 443){
			scheme = "https";
		}
		url = scheme+"://"+ip+":"+urlPort+path;
		
		System.out.println(" logout url 1"+url+" "+logoutStatus);
		try {
			
			StringRequest connectionRequest = new StringRequest(
					Request.Method.POST, url,
					new Response.Listener<String>() {
	
						@Override
						public void onResponse(String connectionResponse) {							
							System.out.println(" Response from Server logout >>> "+connectionResponse+" logout status "+logoutStatus);
							int readCode = preferences.parseFromJson(connectionResponse);
							System.out.println(" Result Code logout  " + readCode);								
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							System.out.println(" An Error occurred while making the request logout "+error.getMessage());
						}
					})
			{
				/*
				 * Form parameters of the POST request
				 */
	
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("acctype", String.valueOf(acctype));
					params.put("mnc", String.valueOf(mnc));
					params.put("mcc", String.valueOf(mcc));
					params.put("server_id", server_id);
					params.put("ip", ip);
					params.put("port", String.valueOf(port));
					params.put("path", path);
					params.put("uuid", uuid);
					params.put("logout", String.valueOf(logoutStatus));
					System.out.println(" Log out Status from Server "+params.toString());

					return params;
				}
	
			};
			requestQueue.add(connectionRequest);
		} catch (Exception e) {
			System.out.println(" An Error occurred while making the request 5"+e.getMessage());
		}

	}
	
	/**
	 * Results reach callers through the listener; the returned reference is myList as it stood at
	 * call time, since the reply arrives later and swaps in a new list.
	 */
	public List<Country> getServerList(final int country_list, String ip, int port, String path){
		String urlPort = "",url="";
		String scheme = "http";
		if(port==443||port==80){
			urlPort="";
		}
		else{
			urlPort=""+port;			
		}	
		if(preferences.getMain_tunnel_port() == 443){
			scheme = "https";
		}
		url = scheme+"://"+ip+":"+urlPort+path;
		
		System.out.println(" URL is >>>>>>> from country list "+url);
		System.out.println(" Requesting vpn details menu  "+url+"   port    >> "+port);
		try {			
			StringRequest countryService = new StringRequest(Request.Method.POST
					,url,
					new Response.Listener<String>() {
	
						@Override
						public void onResponse(String cList) {
							
			                 // The listener gets the raw text before parsing, so it is notified
			                 // even when the JSON then fails to parse.
			                 if(iVpnResponse != null){
			                	 iVpnResponse.countryListResponse(true);
			                	 iVpnResponse.countryList(cList);
			                 }        
			                 
			                 System.out.println(" Server response is "+cList);                                                    
			                 try{
			                     // Replaced before parsing; if an entry lacks any of the seven
			                     // keys the JSONException ends the loop, keeping the entries
			                     // parsed so far and starting no latency thread.
			                     myList = new ArrayList<Country>();
			                     if(cList != null ){
				                      JSONObject responseObject = new JSONObject(cList);			                     
				                     JSONArray countryArray = responseObject.getJSONArray("country_list");                     
				                     System.out.println(" Lenth of country list "+countryArray.length());
				                         for(int i = 0; i<countryArray.length(); i++){                         
				                             JSONObject countryObject = countryArray.getJSONObject(i);
				                            System.out.println(" Lenth of country list >>> >>> "+countryObject.toString());
				                             String server_id = countryObject.getString("id");
				                             String country = countryObject.getString("country");
				                             String country_code = countryObject.getString("country_code");
				                             String server_number = countryObject.getString("server_number");
				                             int connections = countryObject.getInt("connections");
				                             Double load = countryObject.getDouble("load");
				                             String tunnel_ip = countryObject.getString("tunnel_ip");
				                             System.out.println(" Country and code  All IP  "+tunnel_ip);
				                             myList.add(new Country(server_id,country,country_code,server_number,connections,tunnel_ip, load));
				                     }			                
			                       
			                         // setLatency runs on a new thread, so the Volley response
			                         // thread is not held while each Country is processed.
			                         new Thread(new Runnable() {
										
										@Override
										public void run() {
											try{
												fetchCountryLatency();
											}catch(Exception e){
												e.printStackTrace();
											}
											
										}
									}).start();
			                     }
			                     else{
			                    	 System.out.println(" Country response null from server ");
			                     }
			                     
		                     }catch(JSONException jse){
		                     jse.printStackTrace();
		                     }
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {							
			                 // Errors are only logged; no listener method is called.
			                 Log.e("Error.Respons ",
                                     error.getMessage()==null? "Error.Response VPN Details":error.getMessage());
                             System.out.println("Error response from server "+error.getMessage());

						}
					}) {
	
				/*
				 * Form parameters of the POST request
				 */
	
				@Override
				protected Map<String, String> getParams() {
						// The only form field is country_list, sent as a decimal string.
						Map<String, String> params = new HashMap<String, String>();
						params.put("country_list", String.valueOf(country_list));
						
						System.out.println(" VPN response details "+params.toString());

						return params;
				}
	
				};
				requestQueue.add(countryService);
		}catch (Exception e){
				System.out.println(" An Error occurred while making the request 8"+e.getMessage());
			}
			return myList;
		}
	public void requestQueueCancel(){			
		// Volley does not deliver replies for cancelled requests, so their listeners are not
		// called afterwards.
		if(requestQueue != null)
			requestQueue.cancelAll(new RequestQueue.RequestFilter() {
				// the requests carry no tag: every queued one is cancelled
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
	}

	public void selectServer(String serverId,String countryCode,boolean selectOk){
		// Forwards directly with no null check, so iVpnResponse must be set before this is called.
		iVpnResponse.onServerSelect(serverId,countryCode, selectOk);
	}
	public void fetchCountryLatency(){
		System.out.print(" My list size is "+myList.size());
		// Iterates whichever list myList holds when the loop starts.
		for(Country country : myList){
			country.setLatency();
		}	
	}
	
}
