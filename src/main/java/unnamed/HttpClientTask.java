/*
 * A TimedTask that only passes its name to the base class and declares an HttpClient field.
 */
package unnamed;

import org.apache.http.client.HttpClient;

public class HttpClientTask extends TimedTask 
{
	private HttpClient httpClient = null;
	
	public HttpClientTask(String name)
	{
		super(name);
	}
	
}
