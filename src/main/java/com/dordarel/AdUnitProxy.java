/*
 * Fetches the app's ad unit settings from a remote service and turns them into AdUnit objects.
 * GetAdUnits builds a units/get request. ExecuteHttpRequest posts that request as a URL-encoded
 * form, adding the app id, installation id and app version. The reply is read as a JSON array and
 * mapped row by row into AdUnit records. Any failure along the way makes GetAdUnits return null
 * instead of a list.
 */
package com.dordarel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdUnitProxy {
    /**
     * Set once by the constructor. GetAdUnits sends it as a parameter, and ExecuteHttpRequest adds
     * it again, so the form carries app_id twice.
     */
    private int app_id;                       	 // Application ID
    public AdUnitProxy(int appid){
    	app_id=appid;
    }
    //----------------------------------------------------------------------//
    // Private and Internal Members
    //----------------------------------------------------------------------//
    private String server_name        = "http://api.adunits.example";  // Default Server Name
    private String installation_id;           							// Installation ID
    private String app_version;               							// Application Version

    
    public List<AdUnit> GetAdUnits(){
    	DrtServiceProxyRequest drt_request = new DrtServiceProxyRequest("units", "get");
    	try{
            AdUnit record=null;
            
            drt_request.AddParameter("app_id", String.valueOf(app_id));
            drt_request.AddParameter("type", "ADUNITS");
            List<AdUnit> AdsUnitList=new ArrayList<AdUnit>();
            String drt_result=ExecuteHttpRequest(drt_request);
            // The reply must be a JSON array. A null reply from a failed request, or any other
            // text, fails here and ends in the outer catch, which returns null.
            JSONArray jRecords = new JSONArray(drt_result);
            for (int i=0; i <jRecords.length(); i++){
            	JSONObject obj=jRecords.getJSONObject(i);
            	record=new AdUnit();
            	record.unit_id = obj.getInt("unit_id");
            	record.unit_name=obj.getString("unit_name");
            	record.unit_value=obj.getString("unit_value");
            	try{
            		// The state comes from the unit_value field and is true only when that value
            		// is exactly the string "1". For example, "1" gives true, while "0" or "true"
            		// give false.
            		record.unit_state = obj.getString("unit_value").equals("1");
            	}
            	catch(Exception e){
            		record.unit_state =false;
            	}
            	AdsUnitList.add(record);

            }


            return AdsUnitList;
    	}
    	catch(Exception ex){
    		// Callers get null, not an empty list, when the request or the parsing fails. An empty
    		// JSON array yields an empty list.
    		return null;
    	}
    }
    
    //----------------------------------------------------------------------//
	// Execute the HTTP request to the service
	//----------------------------------------------------------------------//
	public String ExecuteHttpRequest(DrtServiceProxyRequest raw_request) {
		// Build the URL
		String url = server_name + "/s/" + raw_request.module + "/" + raw_request.action;

		// Add to parameters the various application settings
		List<NameValuePair> parameters = raw_request.parameters;
		// These three settings are appended to the request's own parameter list, not to a copy, so
		// executing the same request object again repeats them.
		parameters.add(new BasicNameValuePair("app_id", Integer.toString(this.app_id)));
		parameters.add(new BasicNameValuePair("installation_id", this.installation_id));
		parameters.add(new BasicNameValuePair("app_version", this.app_version));

		// Execute
		BufferedReader in = null;
		// Stays empty when execute returns no response object, and in that case it is returned
		// unchanged.
		String strHtml = "";

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost request = new HttpPost(url);
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters);
			request.setEntity(entity);
			HttpResponse response = null;

			// Any failure while executing the post returns null before any body is read.
			try {
				response = httpclient.execute(request);
			} catch (ClientProtocolException e) {
				return null;
			} catch (IOException e) {
				return null;
			} catch (Exception e) {
				return null;
			}

			if (response != null) {
				try {
					in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

					StringBuffer sb = new StringBuffer("");
					String line = "";
					// Each line read is followed by the platform line separator, so the returned
					// text ends with a separator even when the body did not.
					String NL = System.getProperty("line.separator");

					while ((line = in.readLine()) != null)
						sb.append(line + NL);

					in.close();

					strHtml = sb.toString();
				} catch (Exception e) {
					strHtml = null;
					return null;
				}
			} else
				strHtml = "";
		} catch (Exception e) {
			return null;

		} finally {
			// When a reader was opened, this block closes it again, and its return replaces
			// whatever the try block returned. Otherwise the try block's own return stands.
			if (in != null) {
				try {
					in.close();
					return strHtml;
				} catch (ClientProtocolException e) {
					return null;
				} catch (IOException e) {
					return null;
				}
			} // end finally
		}
		return strHtml;
	}
}
