/*
 * Callbacks that VpnCommunicator invokes on the object stored in its iVpnResponse field, one for
 * each outcome of its server requests or a server selection.
 */
package com.jaltemex.easyvpntwo;

public interface VpnResponse {
	
	public void vpnConnectedResponse(); 
	public void userIdDeviceIdNotMatchResponse();
	public void deviceIdNotMatchResponse();
	public void authenticateFailedResponse();
	public void expiredDateResponse();
	public void tunnelResponse(Boolean status); 
	public void countryListResponse(Boolean status);
	public void logOutResponse(int logout);
	public void countryList(String response);	
	public void onServerSelect(String serverId,String countryCode, boolean select);
		
}
