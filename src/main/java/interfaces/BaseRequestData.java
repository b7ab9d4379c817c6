/*
 * Base result type; requestType lets a shared listener tell which request produced it.
 */
package interfaces;

public class BaseRequestData {

	public int requestType;

	public BaseRequestData()
	{
		
	}
}
