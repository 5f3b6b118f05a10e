package com.ibm.landp.samples;

import com.ibm.landp.Cprb;
import com.ibm.landp.LandpException;
import com.ibm.landp.RmtReq;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * This is a client program to find out the time in 
	different cities in different time zones.
 */
public class FindTime {
	/*
	 * This is the main method of the client program.
	 */
	public static void main( String[] args ) {
		int choice = -1; //this stores the user choice of selecting city
		//Strings to list different city and time zones.
		String  cityTimeZone[][] = { { "Los Angeles", "PST" },
			     { "New York", "EST" }, { "London", "GMT" }, { "Berlin",
					 "ECT" }, { "Sydney", "AET" } };
		System.out.println("Please select the city for which you want to know the time:\n");
		System.out.println("1 - Los Angeles");
		System.out.println("2 - New York");
		System.out.println("3 - London");
		System.out.println("4 - Berlin");
		System.out.println("5 - Sydney");
		System.out.print("\nOption (1-5): ");
		//Reading the user input
		try {
			 choice = System.in.read() - 48;           // Get the choice.
		} catch (IOException ioE) {
			ioE.printStackTrace();
			System.exit(-1);
		}

		if ( choice >= 1 && choice <= 5 )      // If we have a valid choice:
		{
			Cprb cprb = new Cprb( "SPV", "IN" );
			cprb.setQParmLength( 26 );
			cprb.setQDataLength( 0 );
			cprb.setRParmLength( 26 );
			cprb.setRDataLength( 0 );
			cprb.setQParm( new byte[1024] );
			cprb.setQData( new byte[1024] );
			cprb.setRParm( new byte[1024] );
			cprb.setRData( new byte[1024] );
			RmtReq rr = new RmtReq( cprb, 0 );
			
			try
			{
				cprb = rr.send();
				cprb.setFunctionID( "GT" );                 //Request time for this city.  
				cprb.setServerName( "TIMESRV" );
				cprb.setQParm( cityTimeZone[choice - 1][1].getBytes() );
				cprb.setRDataLength( 13 );
				rr.setCprb( cprb );
				cprb = rr.send();                         //Receive time from the router and save in cprb.
				
		      	// Parse the number of millisec from response and make a date object
				long   cms  = 
					Long.parseLong( new String( cprb.getRData(), 0, cprb.getRepliedDataLength() ) );
				Date   date = new Date( cms );

				// Get the time and dates in different styles
				DateFormat tf = DateFormat.getTimeInstance( DateFormat.SHORT );
				DateFormat df = DateFormat.getDateInstance( DateFormat.LONG );
				tf.setTimeZone( TimeZone.getTimeZone( "GMT" ) );  // The server already shifted the time into the city's zone.
				df.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
		
				System.out.println( "The time in " + cityTimeZone[choice - 1][0] + " is "+ tf.format( date )+ 
				" on " + df.format( date ) ); 
			} catch (LandpException le) {
				le.printStackTrace();
				System.exit(-1);
			} finally {
				cprb.setFunctionID( "EJ" );                 // Predetermined value for stopping a transaction mode cart.
				cprb.setServerName( "SPV" );
				cprb.setQParmLength( 26 );
				cprb.setQDataLength( 0 );
				cprb.setRParmLength( 26 );
				cprb.setRDataLength( 0 );
				cprb.setQParm( new byte[1024] );
				cprb.setQData( new byte[1024] );
				cprb.setRParm( new byte[1024] );
				cprb.setRData( new byte[1024] );
				try {
					rr.setCprb( cprb );
					rr.send();
				} catch (LandpException lE) {
					lE.printStackTrace();
				}
			}
		
			
		} else {
			System.out.println( "Invalid Choice" );
			System.exit( -1 );
		}
	}
}
