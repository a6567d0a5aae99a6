/*
 * Holds the service module and action naming a request, plus a form-parameter list that starts
 * empty; ExecuteHttpRequest appends app_id, installation_id and app_version to this same list on
 * each call.
 */
package com.dordarel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DrtServiceProxyRequest
{
	public String action;
	public List<NameValuePair> parameters;
	public String module;
			
	public DrtServiceProxyRequest( String module, String action)
	{
		this.action = action;
		this.module = module;
		parameters = new ArrayList<NameValuePair>();
	}
	
	public void AddParameter( NameValuePair parameter)
	{
		this.parameters.add(parameter);
	}
	
	/**
	 * Wraps the name and value in a BasicNameValuePair, so both overloads fill the list the same
	 * way.
	 */
	public void AddParameter( String name, String value)
	{
		NameValuePair parameter = new BasicNameValuePair( name, value);
		this.parameters.add(parameter);
	}
}
