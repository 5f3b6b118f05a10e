import com.ibm.landp.LandpServer;

import java.util.Date;
import java.util.TimeZone;

/**
 * The TIMESRV Server.

The purpose of this server is to introduce to the LANDP environment 
a service that returns the time from a selected time zone. 
Each request contains enough information for the server to know what to do.

<p>
The Server's functions are:
<ul>
<li>GT - Get Time. It expects the time zone name to return the time for,
in the first 3 bytes of its QPARM. RDATA will contain the current number of 
milliseconds since January 1, 1970 GMT, shifted by the offset of that time zone at this moment
(daylight saving time included).
</ul>

<p>
This server extends LandpServer.

<p>
This server can be used as an example showing:
<ul>
<li> How to write a simple Java program (no threads or synchronization needed) that 
services requests from clients.
<li> How to interpret inbound and outbound message parameters.
<li> How to service mutually exclusive service functions in one server.
<li> How to set a server error code that the client can check.
</ul>


The server starts in main(). The GT_request() method is responsible for reading the zone from 
QPARM and setting the data that will be returned to the client into RDATA.  

 */

public class TIMESRV extends LandpServer {

	final int INVALID_PARM_DATA = 0x1005032;
	final int INVALID_ZONE      = 0x1005034;

	protected byte[] rdata = null;   // The buffer to return data to the client.
	protected byte[] rparm = null;
	
/**
 * Services the GT (Get Time) function.
 */
public void GT_request() 
{
	byte[] qparm = getQParm();
	getQData(); 

	server_error = 0;

	if (getQParmLength() < 3)
	    server_error = INVALID_PARM_DATA;
	else
	{
	   String   s  = new String(qparm, 0, 3).toUpperCase();		// Get the zone.
	   String[] zs = TimeZone.getAvailableIDs();            		// Get the zones available. 
	   boolean  found = false;                              		// Assume invalid choice. 

	   for (int i = 0; !found && i < zs.length; i++)        		// Compare with each.
	      if (s.equals(zs[i]))
	         found = true;                                        	// Found!

	   if (found == false)
	      server_error = INVALID_ZONE;

	   if (server_error == 0)
	   {
	      TimeZone zone = TimeZone.getTimeZone(s);          // Get the TimeZone for this.
	      long     ms   = System.currentTimeMillis();       // Get current millisecs.
                                                                // Convert into this time zone
              int      offset = zone.getOffset(ms);             // Get offset required.
              Date     t;

              t = new Date(ms + offset);                        // Create date for this zone.
              rdata = String.valueOf(t.getTime()).getBytes();
	   
              setRData(rdata);                                  // Set return data.
              setRepliedParmLength(0);
              setRepliedDataLength(rdata.length); 
	   } 
	}
}
/**
 * @see com.ibm.landp.LandpServer#checkFunction()
 */
public boolean checkFunction() 
{
	// It dispatches to one of the service request methods based on the function ID.

	String functionID = getFunctionID();

	if (functionID.compareTo("GT") == 0) 
	{
	   GT_request();
	   return true;
	}
	else
	   return false;
}
/**
 * Starts this server. 
 */
public static void main(String [] args) 
{
    System.out.println("TIMESRV server has started. Press CTRL+C to quit.");
    new TIMESRV();
}
}
