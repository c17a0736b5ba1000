/*
 * Keeps the app's account, tunnel and country settings in memory, backed by the private
 * userDetails SharedPreferences file. The constructor loads each persisted field with a default,
 * every setter writes its key and then updates the cached field, and getters only read the cache.
 * parseFromJson and parseFromMainTunnel turn server JSON into calls to those setters and return a
 * small result code. getInstance hands out one shared instance, CheckedOnline checks for a usable
 * network, and clear resets the tunnel address to its defaults.
 */
package com.jaltemex.easyvpntwo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.jaltemex.easyvpntwo.installedApp.AppInfo;

import org.json.JSONObject;

public class SettingPreferences {
	/**
	 * Used for the preferences file, the connectivity service and Toasts; getInstance passes the
	 * application context, so no Activity is held here.
	 */
	private Context mContext;
	private static SettingPreferences sInstance;
	private SharedPreferences preferences;
	/**
	 * In-memory copies of stored values, several under keys that differ from their names, e.g.
	 * name under tunnel_name, main_tunnel_ip under ip, password under pass, country_json_list
	 * under country_list; a value written through another instance is not seen here until a new
	 * instance is built.
	 */
	String userName,password,tunnel_ip,pin,http_host,name,server_id,country_name,country_code,country_server_number,expired_date,main_tunnel_ip,country_json_list,main_path,packages;
	int status,acctype,tunnel_port,main_tunnel_port,protocol;
	Boolean notification_check = true;
	Boolean sleep_check = true;
	AppInfo appInfo;
	/**
	 * Held only in memory: setAllow writes nothing to preferences, so it is null in each new
	 * instance.
	 */
	String allow;
	long runTime;

	/**
	 * Missing keys fall back to the defaults given here; expired_date and allow are not read and
	 * start as null.
	 */
	public SettingPreferences(Context context){
		this.mContext = context;
		preferences = mContext.getSharedPreferences("userDetails", Context.MODE_PRIVATE);
		userName = preferences.getString("user", "");
		password = preferences.getString("pass", "");
		tunnel_ip = preferences.getString("tunnel_ip","203.0.113.45");
		tunnel_port = preferences.getInt("tunnel_port", 80);
		protocol = preferences.getInt("protocol", 1);
		status = preferences.getInt("status", 1);
		http_host = preferences.getString("http_host", "");
		name = preferences.getString("tunnel_name", "");
		pin = preferences.getString("pin", "");
		server_id = preferences.getString("server_id", "");
		main_tunnel_ip = preferences.getString("ip", "main-tunnel.example");
		main_tunnel_port = preferences.getInt("port", 443);
		main_path = preferences.getString("path", "/");	
		country_name = preferences.getString("country", "");
		country_code = preferences.getString("country_code", "");
		country_server_number = preferences.getString("server_number", "");
		country_json_list = preferences.getString("country_list", "");
		acctype = preferences.getInt("acctype", 0);
		packages = preferences.getString("packages", "");
		runTime = preferences.getLong("run",0);
        sleep_check = preferences.getBoolean("check",true);
        notification_check = preferences.getBoolean("notification_check",true);


	}
	/**
	 * Synchronized so two threads calling first at the same time still get one instance; the
	 * context passed on later calls is ignored.
	 */
	public static synchronized SettingPreferences getInstance(Context context) {
        if (sInstance == null) {        	
            sInstance = new SettingPreferences(context.getApplicationContext());
        }
        return sInstance;
    }

	public Boolean getNotification_check() {
		return notification_check;
	}
	public void setNotification_check(Boolean notification_check) {
		// Setters using apply return before the disk write finishes, while those using commit
		// block the calling thread until it is done; either way the cached field is set
		// afterwards.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("notification_check", notification_check);
		editor.apply();
		System.out.print(" Notification Status from Server "+notification_check);
		this.notification_check = notification_check;
	}

	public long getRunTime() {
		return runTime;
	}
	public void setRunTime(long runTime) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("run", runTime);
		editor.commit();
		this.runTime = runTime;
	}

	public Boolean getSleepCheck() {
		return sleep_check;
	}

	public void setSleepCheck(Boolean sleep_check) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("check", sleep_check);
		editor.apply();
		this.sleep_check = sleep_check;
	}

	public String getPackages() {
		return packages;
	}
	public void setPackages(String packages) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("packages", packages);
		editor.commit();
		this.packages = packages;
	}
	public String getAllow() {
		return allow;
	}
	public void setAllow(String allow) {
		this.allow = allow;
	}
	public int getAcctype() {
		return acctype;
	}
	public void setAcctype(int acctype) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("acctype", acctype);
		editor.apply();
		this.acctype = acctype;
	}
	public String getServer_id() {
		return server_id;
	}
	public void setServer_id(String server_id) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("server_id", server_id);
		// Here the field is set before the commit, unlike most setters; the commit still completes
		// before the method returns.
		this.server_id = server_id;
		System.out.print(" Server id is >>> "+server_id);
		editor.commit();

	}
	public String getCountry_name() {
		return country_name;
	}

	public void setCountry_name(String country_name) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("country", country_name);
		editor.commit();
		this.country_name = country_name;
		System.out.println(" Country name is "+country_name);
	}
	
	public String getCountry_code() {
		return country_code;
	}
	public void setCountry_code(String country_code) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("country_code", country_code);
		editor.apply();
		System.out.print("Selected Country Code is "+country_code);
		this.country_code = country_code;
	}


	public String getCountry_server_number() {
		return country_server_number;
	}
	public void setCountry_server_number(String country_server_number) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("server_number", country_server_number);
		editor.apply();
		this.country_server_number = country_server_number;
	}
	public String getMain_tunnel_ip() {
		return main_tunnel_ip;
	}
	public void setMain_tunnel_ip(String main_tunnel_ip) {		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("ip", main_tunnel_ip);
		editor.commit();
		this.main_tunnel_ip = main_tunnel_ip;
	}	
	public String getMain_path() {
		return main_path;
	}
	public void setMain_path(String main_path) {		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("path", main_path);
		editor.commit();
		this.main_path = main_path;
	}
	public int getMain_tunnel_port() {
		return main_tunnel_port;
	}
	public void setMain_tunnel_port(int main_tunnel_port) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("port", main_tunnel_port);
		editor.commit();
		this.main_tunnel_port = main_tunnel_port;
		System.out.println(" Tunnel port is "+main_tunnel_port);
	}
	public String getExpired_date() {
		return expired_date;
	}
	public void setExpired_date(String expired_date) {
		SharedPreferences.Editor editor = preferences.edit();
		// Stored under expiry_date; since the constructor does not read that key, getExpired_date
		// reports only a value set on this instance.
		editor.putString("expiry_date", expired_date);
		editor.commit();
		this.expired_date = expired_date;
	}
	public String getPin() {
		return pin;
	}
	public void setPin(String pin) {		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("pin", pin);
		editor.commit();
		this.pin = pin;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("status", status);
		editor.commit();
		this.status = status;
		System.out.println(" Status from Server "+status);
	}
	public String getHttp_host() {
		return http_host;
	}
	public void setHttp_host(String http_host) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("http_host", http_host);
		editor.commit();
		this.http_host = http_host;
	}	
	

	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {		
		Log.e("username","userName is "+userName);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("user", userName);
		editor.commit();
		this.userName = userName;		
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		Log.e("password","password is set");
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("pass", password);
		editor.commit();
		this.password = password;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {		
		Log.e("name","Name "+name);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("tunnel_name", name);
		editor.commit();
		this.name = name;
	}
	public String gettunnel_ip() {
		return tunnel_ip;
	}
	public void settunnel_ip(String tunnel_ip) {		
		Log.e("password","Tunnel Ip  is "+tunnel_ip);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("tunnel_ip", tunnel_ip);
		editor.commit();
		this.tunnel_ip = tunnel_ip;
	}
	public int getProtocol() {
		return protocol;
	}
	public void setProtocol(int protocol) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("protocol", protocol);
		editor.commit();
		this.protocol = protocol;
	}
	public int gettunnel_port() {
		return tunnel_port;
	}
	public void settunnel_port(int tunnel_port) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("tunnel_port", tunnel_port);
		editor.commit();
		this.tunnel_port = tunnel_port;
	}	
	
	public String getCountry_json_list() {
		return country_json_list;
	}

	public void setCountry_json_list(String country_json_list) {		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("country_list", country_json_list);
		editor.commit();
		this.country_json_list = country_json_list;
	}
	// Returns the server status code, 8 for a null response and 9 for a parse error
	public int parseFromJson(String response){

		// A null response skips parsing and returns 8 without touching stored values.
		if(response != null){
			try{
				Log.e("Response here ","c "+response);
				JSONObject myObject = new JSONObject(response);
				Log.e("Response here ","Response from url 2>>>>>>: ");			
				// getInt throws if status is missing or not numeric, which the catch turns into 9
				// before anything is stored.
				int status_code = myObject.getInt("status");				
				// Stored before branching, so every parsed status, including 2 to 7 and unknown
				// values, replaces the saved one.
				setStatus(status_code);
				System.out.println("Status from  "+status_code);
				if(status_code == 1){
					// All nine fields are read before any setter runs, so a missing key, e.g. no
					// http_host, throws before the tunnel settings change; the result is then 9
					// while status 1 is already saved.
					String tunnel_ip = myObject.getString("tunnel_ip");
					String server_id = myObject.getString("server_id");					
					String country_name = myObject.getString("country");
					String country_code = myObject.getString("country_code");
					String server_number = myObject.getString("server_number");
					System.out.println("Tunnel Ip  "+tunnel_ip);
					String name = myObject.getString("tunnel_name");
					System.out.println("Tunnel Name  "+name);
					int protocol = myObject.getInt("protocol");
					System.out.println("Tunnel protocol  "+protocol);
					int tunnel_port = myObject.getInt("tunnel_port");
					System.out.println("Tunnel port  "+tunnel_port);			
					String http_host = myObject.getString("http_host");
					System.out.println(" Http host  "+http_host);
					System.out.println("Json Value of "+acctype+"    "+"tunnel_ip "+tunnel_ip+"Port "+tunnel_port+"  Protocol "+protocol+" "+expired_date);
					// Each setter is its own edit, so after a return of 1 the getters already hold
					// the new tunnel, country and server values.
					settunnel_ip(tunnel_ip);
					setServer_id(server_id);
					setCountry_name(country_name);
					setCountry_code(country_code);
					setCountry_server_number(server_number);
					setName(name);
					settunnel_port(tunnel_port);
					setProtocol(protocol);
					setHttp_host(http_host);
					return 1;																		
				}
				else if(status_code == 2){
					return 2;
				}else if(status_code == 3){
					return 3;
				}
				else if(status_code == 4){
					return 4;
				}
				else if(status_code == 5){
					return 5;
				}
				else if(status_code == 6){
					return 6;
				}
				else if(status_code == 7){
					return 7;
				}
				else{				
					return 0;
				}				
			}catch(Exception e){
				System.out.println("Error from the tunnel_ip "+e);
				return 9;
			}
		}else{
			return 8;
		}		
	}
	/**
	 * Returns 1 after storing ip, port and path, 2 when the JSON is malformed or lacks one of
	 * those keys, and 0 for null input; all three values are read before the first write, so a
	 * failure leaves the stored ones untouched.
	 */
	public int parseFromMainTunnel(String tunnel){

		if(tunnel != null){
			try{
				JSONObject mainObject = new JSONObject(tunnel);
				String main_tunnel_ip = mainObject.getString("ip");
				int main_tunnel_port = mainObject.getInt("port");
				String main_path = mainObject.getString("path");
				System.out.println(" Json response from server  >>>>>  "+main_tunnel_ip+" "+main_tunnel_port+"  "+main_path);
				setMain_tunnel_ip(main_tunnel_ip);
				setMain_tunnel_port(main_tunnel_port);
				setMain_path(main_path);
				return 1;
			}catch(Exception e){
				System.out.println(" Error from the Main tunnel  "+e.getMessage());
				return 2;
			}
		}else{
			
			return 0;
		}
	}
	/**
	 * True only when an active network exists and reports both connected and available; otherwise
	 * a long Toast is shown, so this must run on a thread with a Looper, normally the main thread.
	 */
	public boolean CheckedOnline() {
	       ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	       NetworkInfo netInfo = cm.getActiveNetworkInfo();
	       if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
	             return true;
	       }
	       Toast.makeText(mContext," No Internet connection! Please Check Connection", Toast.LENGTH_LONG).show();
	       return false;
	}
	/**
	 * Removes the stored tunnel_ip and tunnel_port in two separate commits, then rereads them so
	 * the cached fields hold the constructor defaults; all other settings are kept and the result
	 * is always true.
	 */
	public boolean clear(){
		preferences.edit().remove("tunnel_ip").commit();
		preferences.edit().remove("tunnel_port").commit();
		// back to what a fresh read gives, as in the constructor
		tunnel_ip = preferences.getString("tunnel_ip","203.0.113.45");
		tunnel_port = preferences.getInt("tunnel_port", 80);
		System.out.println("Call from Main Activity  ");
		return true;
	}



}
