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

/**
 * Client for the remote service: every call is a form-encoded POST to server_name + "/s/" + module
 * + "/" + action, with app_id, installation_id and app_version appended to the parameters.
 */
public class DrtServiceProxy
{
	// The id of the application for which the service is being used
    private int app_id;
    
    // The base URL of the service
    private String server_name;
    
    // Specific ID of the installation from which requests are made
    private String installation_id;
    
    // The version of the app making the request
    private String app_version;
    
	public DrtServiceProxy(String url, int app_id,
            String installation_id, String app_version)
    {
        this.app_id = app_id;
        this.server_name = url;
        this.installation_id = installation_id;
        this.app_version = app_version;
    }
    
    // Public method to send a request to the service to retrieve record data
	public String RecordDataGet(String record_key )
    {
    	// Create a request object identifying the service module and action,
		// and passing the data required to action the request specified
    	DrtServiceProxyRequest drt_request =
				new DrtServiceProxyRequest("records", "getrecord");        
		drt_request.AddParameter( new BasicNameValuePair(
				"record_key", record_key ));
		
		String result = null;
		
		// Execute the request. Results are returned in a JSON format
		try
		{
			// A failure inside ExecuteHttpRequest is swallowed here, so the caller gets null and
			// cannot tell a network error from an empty reply.
			result = this.ExecuteHttpRequest( drt_request );
		}
		catch (Exception e)
		{
		}
		return result;
    }
	
	
	// Public method to send a request to the service to retrieve purchase data
	public String PurchaseDataGet(String purchase_key )
    {
    	DrtServiceProxyRequest drt_request =
			new DrtServiceProxyRequest("purchase", "getdata");
		drt_request.AddParameter( new BasicNameValuePair(
	    		"purchase_key", purchase_key ));
		
		String result = null;
		
		// Execute the request. Results are returned in a JSON format
		try
		{
			// As with RecordDataGet, any failure leaves the result null.
			result = this.ExecuteHttpRequest( drt_request );
		}
		catch (Exception e)
		{
		}
		
		return result;
    }


	// Get an integer value of the 
	// app data version
	public int VersionDataGet()
	{
		// Zero doubles as the error value, so a real version of 0 cannot be told apart from a
		// failed request.
		int version = 0;
		
		DrtServiceProxyRequest request =
				new DrtServiceProxyRequest("app","version");

		try
		{
			// Get the result of the server request (which returns JSON data)
			String drt_result = ExecuteHttpRequest(request);

			// Convert the data to a JSON object so we can extract it's fields
			JSONObject json_object = new JSONObject(drt_result);
			// Throws if the reply is null, not an object, or lacks an integer "version"; each case
			// falls through to return 0.
			version = json_object.getInt("version");
		}
		catch(Exception e)
		{
			// An error has occurred - return 0
		}
		return version;
	}
	
	// Public method to add purchase data for a record to the server
	public boolean PurchaseAdd(
			String record_key , String sku_name, String purchase_data)
    {
		// Result variable (true if added, otherwise false)
		boolean added = false;
	
		// Format a request object with the information passed into method
        DrtServiceProxyRequest drt_request =
        		new DrtServiceProxyRequest("purchase", "create");
        drt_request.AddParameter( new BasicNameValuePair(
        		"data", purchase_data ));
        drt_request.AddParameter( new BasicNameValuePair(
        		"sku_name", sku_name ));
        drt_request.AddParameter( new BasicNameValuePair(
        		"record_key", record_key ));
        
        // Execute the request
        try
        {
			// Get the result of the server request
			String drt_result = this.ExecuteHttpRequest( drt_request );
			
			// Convert the data to a JSON object so we can extract it's fields
			JSONObject json_object = new JSONObject( drt_result );
			
			// Parse required fields from data
			int appPurchaseId = json_object.getInt( "purchase_id" );
			
			// Only a positive purchase_id counts as added; zero, a negative id or a missing field
			// all leave added false.
			if ( appPurchaseId > 0 )
			{
				added = true;
			}
		}
		catch (Exception e)
		{
			// An error has occurred - return false
		}
        
        return added;
	}

	// Get a list of cars from the remote service
	public List<DrtCar> CarListGet()
	{
		List<DrtCar> carList;

		// Create a request object identifying the service module and action,
		// and passing the data required to action the request specified
		DrtServiceProxyRequest request =
				new DrtServiceProxyRequest("car", "getlist");

		try
		{
			// The list is created inside the try so a parse failure partway through discards
			// partly filled entries and returns null rather than a truncated list.
			carList = new ArrayList<DrtCar>();
			
			// Get the result of the server request (which returns JSON data)
			String drt_result = ExecuteHttpRequest(request);
			
			JSONArray jCars = new JSONArray(drt_result);
			
			// One bad entry (missing car_id or car_name) aborts the whole list, not just that car.
			for(int i = 0; i < jCars.length(); i++)
			{

				JSONObject obj = jCars.getJSONObject(i); 
				DrtCar car = new DrtCar();
				car.car_id = obj.getInt("car_id");
	            car.car_name = obj.getString("car_name");
	            carList.add(car);
			}
		}
		catch(Exception e)
		{
			// An error has occurred - return null
			carList = null;	
		}
		return carList;
	}

	// Get a list of records from the service
	public List<DrtRecord> RecordListGet()
	{
		List<DrtRecord> recordList;

		// Create a request object identifying the service module and action,
		// and passing the data required to action the request specified
		DrtServiceProxyRequest drt_request =
				new DrtServiceProxyRequest("records", "getlist");

		try
		{
			// As in CarListGet, any failure in the required fields returns null for the whole
			// list.
			recordList = new ArrayList<DrtRecord>();
			
			// Get the result of the server request
			String drt_result = ExecuteHttpRequest(drt_request);
			
			// Convert data to a JSON array so we can extract the fields
			JSONArray jRecords = new JSONArray(drt_result);
			
			// Loop through each record returned to us and add
			// to our list
			for(int i = 0; i < jRecords.length(); i++)
			{
				
				JSONObject obj = jRecords.getJSONObject(i); 
				DrtRecord record = new DrtRecord();
				
				record.car_id = obj.getInt("car_id");
	            // The server names these fields with a "result_" prefix; they map onto the
	            // record_* fields here.
	            record.record_key = obj.getString("result_key");
	            record.car_name = obj.getString("car_name");
	            record.record_level = obj.getInt("result_level");
	            record.race_type = obj.getString("result_race_type");
	            record.record_time = obj.getInt("result_time");
	            record.record_payment_type = obj.getInt("result_payment_type"); 
	            try
	            {
	            	// Only the exact string "t" marks a record as new; any other value, or a
	            	// missing key, gives false.
	            	record.record_new = obj.getString("result_is_new").equals("t");
	            }
	            catch( Exception e )
	            {
	            	// Missing value - not marked as new
	            	record.record_new = false;
	            }
	            try
	            {
	            	// Same rule as record_new: only "t" means true.
	            	record.record_best_seller= obj.getString("result_best_seller").equals("t");
	            }
	            catch( Exception e )
	            {
	            	// Missing value - not marked as best seller
	            	record.record_best_seller = false;
	            }
	            
	            recordList.add(record);
			}
		}
		catch(Exception e)
		{
			// An error has occurred - return null
			recordList = null;	
		}
		return recordList;
	}
	
	// Execute a request against a webservice and return the string
	// result JSON style
    public String ExecuteHttpRequest( DrtServiceProxyRequest raw_request)
    {
    	// Construct the URL to which we're posting details
    	String url =  this.server_name
        		.concat( "/s/" )
        		.concat( raw_request.module )
        		.concat( "/" )
        		.concat( raw_request.action );
    	
		// Add the common parameters to the post parameters
        List<NameValuePair> parameters = raw_request.parameters;
        
        // The common fields are added to the request's own list, so running the same request
        // object twice sends them twice.
        parameters.add( new BasicNameValuePair(
        		"app_id", Integer.toString( this.app_id ) ) );
                    
        parameters.add( new BasicNameValuePair(
        		"installation_id",this.installation_id));
        
        parameters.add( new BasicNameValuePair(
        		"app_version",this.app_version));
        
        // Any exception other than ClientProtocolException and IOException falls to the empty
        // catch, and result stays null.
        String result = null;
        BufferedReader in = null;

		try
		{
        	// Build Client Request
            HttpClient client = new DefaultHttpClient();
            // A new DefaultHttpClient is built for every call and shut down once its reply is read.
            HttpPost request = new HttpPost(url);
            UrlEncodedFormEntity formEntity =
                    new UrlEncodedFormEntity( parameters );
            request.setEntity(formEntity);
            
            // Send the request to the server and wait for the 
            // response
            HttpResponse response = client.execute(request);
            
            // Get the data from the server  
            in = new BufferedReader
            (new InputStreamReader(response.getEntity().getContent()));
            StringBuffer sb = new StringBuffer("");
            String line = "";
            // The line separator is added after every line, so a body of one line still ends with
            // a separator; JSON parsing ignores this trailing whitespace.
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine()) != null)
            {
                sb.append(line + NL);
            }
            in.close();
            client.getConnectionManager().shutdown();
            // An error status is a failed request: its body is no data.
            if (response.getStatusLine().getStatusCode() / 100 != 2) return null;
            result = sb.toString();
            
        } catch (ClientProtocolException e)
        {
        	return null;
        }
        catch (IOException e)
        {
        	return null;
        }
        catch (Exception e)
        {
        
        }
		finally
		{
			// The reader may already be closed by the try block; closing it again here covers the
			// paths where an exception skipped that close.
			if ( in != null )
			{
		        try
				{
					in.close();
				}
		        catch (ClientProtocolException e)
		        {
		        	return null;
		        }
		        catch (IOException e)
		        {
		        	return null;
		        }
			}
		}

		return result;
    }
}
