package com.ibm.landp.samples;

import com.ibm.landp.Cprb;
import com.ibm.landp.samples.rmi.RMIReq;

/**
 * FindTimeAppletRMI is a Java applet which displays the local time as well as the time in another
 * city around the world.  The time in the selected city is obtained from the TIMESRV LANDP server
 * through the LANDP RMI server.
 * <p>
 * Note: If testing under AppletViewer, AppletViewer restricts applets from communicating with a host
 * which is different from the host from which the applet was downloaded. Therefore, the connection to 
 * LANDP must be made to the same host which sent this applet to the user.
 *
 **/

public class FindTimeAppletRMI extends java.applet.Applet implements java.awt.event.WindowListener {


	// array of time zone info and corresponding city names
    String[][] zones = { {"Los Angeles", "PST"}, {"New York", "EST"}, {"London",
        "GMT"}, {"Berlin", "ECT"}, {"Sydney", "AET"}};
    /**
     * The buttons, labels and panels are created in init, so none of them exists before init runs.
     */
    private java.awt.Button getTimeButton = null;
    private java.awt.Button logoutButton = null;
    private java.awt.Choice cityChoice = null;
    private java.awt.Label choiceLabel = null;
    private java.awt.Label localLabel = null;
    private java.awt.Label localTime = null;
    private java.awt.Label cityLabel = null;
    private java.awt.Label cityTime = null;
    private java.awt.Panel infoPanel = null;
    private java.awt.Panel controlPanel = null;
    private java.awt.GridLayout infoPanelLayout = null;
    private java.awt.GridLayout controlPanelLayout = null;
    /**
     * Created lazily on the first Get Time click and cleared after Finish or a registration that
     * throws, so the next click registers again.
     */
    private RMIReq req = null;
    /**
     * Reflects whether the server accepted the registration; stop only sends the logout while this
     * is true.
     */
    private boolean registered = false;
    /**
     * Stays null in the applet until the first proxy is created and derives it from the code base;
     * main presets it instead.
     */
    private String url = null;

    public FindTimeAppletRMI() {
        super();
    }
	/**
	 * clickedGetTimeButton sends a TIMESRV request for the time zone of the city
	 * selected in the choice, and displays the local time and the time in that city.
	 */
	protected void clickedGetTimeButton() {
		// The first click, and the first click after Finish, registers and sends SPV IN before the
		// time request goes out.
		if (req == null) {
			createProxyObject();
		}
		if (req == null) {
			return;
		}
		// index of the city selected in the choice
		int itemSelected = cityChoice.getSelectedIndex();
		// Create the Cprb to send to the server
		Cprb aCprb = new Cprb("TIMESRV", "GT");
		// set lengths for parameters, data, reply areas
		aCprb.setQParmLength( 26);
		aCprb.setQDataLength( 0 );
		aCprb.setRParmLength( 26);
		aCprb.setRDataLength( 13 );
		// the request parameter is the time zone of the selected city
		aCprb.setQParm( zones[itemSelected][1].getBytes());

		aCprb.setQData( new byte[1024]);
		aCprb.setRParm( new byte[1024]);
		aCprb.setRData( new byte[1024]);
		// set the Cprb for this request, and send it to the server
		try {
			req.setCprb(aCprb);
			Cprb bCprb = req.send();
			// The reply data is read as decimal text up to the replied length and used as
			// milliseconds for Date. Non-numeric text, or a null reply from send, throws here; the
			// catch below only logs it, and the labels keep their previous text.
			long timeValue = Long.parseLong(new String(bCprb.getRData(), 0, bCprb.getRepliedDataLength()));
			java.util.Date d = new java.util.Date(timeValue);
			// The local time is formatted in the JVM's default time zone; the returned value is
			// already shifted into the city's zone, so it is formatted in GMT.
			java.text.DateFormat fmt = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT);
			java.text.DateFormat fmt2 = java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG);
			java.util.Date d2 = new java.util.Date();
			localLabel.setText("The local Time is:");
			localTime.setText(fmt.format(d2) + " on " + fmt2.format(d2));
			fmt.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
			fmt2.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
			cityLabel.setText("The time in " + zones[itemSelected][0] + " is:");
			cityTime.setText(fmt.format(d) + " on " + fmt2.format(d));
		} catch (Exception e) {
			handleException(e);
		}
	}


	/**
	 * Sends SPV EJ, then unregisters and drops the proxy. Get Time and stop both reach this path.
	 */
	protected void clickedLogoutButton() {
		if (req == null) {
			return;
		}
		// Create the Cprb to send to the server
		Cprb aCprb = new Cprb("SPV", "EJ");
		// set lengths for parameters, data, reply areas
		aCprb.setQParmLength( 26);
		aCprb.setQDataLength( 0 );
		aCprb.setRParmLength( 26);
		aCprb.setRDataLength( 0 );
		aCprb.setQParm(new byte[1024]);

		aCprb.setQData( new byte[1024]);
		aCprb.setRParm( new byte[1024]);
		aCprb.setRData( new byte[1024]);
		// set the Cprb for this request, send it to the server, then unregister
		try {
			req.setCprb(aCprb);

			req.send();
			// Cleared only when the server reports that the unregister succeeded.
			registered = !req.unregister();
			// Forces the next Get Time click back through createProxyObject.
			req = null;
		} catch (Exception e) {
			handleException(e);
		}
	}


	/**
	*	createProxyObject registers with the LANDP RMI server and sends the SPV IN request.
	*	
	*/
    private void createProxyObject()
    {
        if (url == null)
        {
            java.net.URL codeBase = getCodeBase();
            url = new StringBuffer("rmi://").append(codeBase.getHost()).append("/com.ibm.landp.samples.rmi.server.LANDPRMIServer").toString();
        }
        req = new RMIReq(url);
		try
		{
			// A registration that throws is logged and drops the proxy; one that returns false is
			// only logged, and the SPV IN request below is still sent.
			registered = req.register();
		} catch (Exception re)
		{
			handleException(re);
			req = null;
			return;
		}
		

		// SPV IN always follows registration and comes before any TIMESRV request;
		// clickedLogoutButton sends the matching SPV EJ.
		Cprb aCprb = new Cprb("SPV", "IN");
		aCprb.setQParmLength( 26 );
		aCprb.setQDataLength( 0 );
		aCprb.setRParmLength( 26 );
		aCprb.setRDataLength( 0 );
		aCprb.setQParm( new byte[1024] );
		aCprb.setQData( new byte[1024] );
		aCprb.setRParm( new byte[1024] );
		aCprb.setRData( new byte[1024] );
		
		req.setCprb(aCprb);
		try
		{
			req.send();
		} catch (Exception re) 
		{
			handleException(re);
		}
    }

	
	/**
	*	handleException writes connection errors to the console
	*/
	private void handleException(Exception e)
	{
		e.printStackTrace();
	}

    /**
     * initializes and lays out applet's user interface
     */
    public void init() {
        super.init();
        setName("IBM LANDP Samples: FindTimeApplet using RMI");
        setLayout(new java.awt.BorderLayout());
        getTimeButton = new java.awt.Button();
        getTimeButton.setLabel("Get Time");
        logoutButton = new java.awt.Button();
        logoutButton.setLabel("Finish");
        // add action listeners to UI elements
        getTimeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                clickedGetTimeButton();
            }
        });
        logoutButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                clickedLogoutButton();
            }
        });
        // fill in choice with city names
        cityChoice = new java.awt.Choice();
        for (int i = 0; i < zones.length; i++) {
            cityChoice.addItem(zones[i][0]);
        }
        choiceLabel = new java.awt.Label();
        choiceLabel.setText("Select a city:");
        localLabel = new java.awt.Label();
        localTime = new java.awt.Label();
        cityLabel = new java.awt.Label();
        cityTime = new java.awt.Label();
        infoPanel = new java.awt.Panel();
        // Four rows with the column count derived from the component count, so the two label pairs
        // stack in a single column.
        infoPanelLayout = new java.awt.GridLayout(4, 0);
        infoPanel.setLayout(infoPanelLayout);
        infoPanel.add(localLabel);
        infoPanel.add(localTime);
        infoPanel.add(cityLabel);
        infoPanel.add(cityTime);
        controlPanel = new java.awt.Panel();
        // Two rows of two: the choice with its label, then the two buttons.
        controlPanelLayout = new java.awt.GridLayout(2, 2);
        controlPanel.setLayout(controlPanelLayout);
        controlPanel.add(choiceLabel);
        controlPanel.add(cityChoice);
        controlPanel.add(getTimeButton);
        controlPanel.add(logoutButton);
        // add components to layout
        add(infoPanel, "Center");
        add(controlPanel, "South");
    }

	/**
	*	The Main entry point for the FindTimeApplet
	*/
    public static void main(String[] args) {
        FindTimeAppletRMI fd = new FindTimeAppletRMI();
        // A plain Frame gives the applet no context to supply a code base, so the URL is fixed
        // here.
        fd.url = "rmi://timeserver.example/com.ibm.landp.samples.rmi.server.LANDPRMIServer";
        // place applet in a frame for standalone
        java.awt.Frame frame = new java.awt.Frame("IBM LANDP Java Samples: FindTimeApplet using RMI");
        // The applet listens to its own frame; closing the window logs out and disposes of it.
        frame.addWindowListener(fd);
        frame.add("Center", fd);
        frame.setSize(400, 300);
        frame.show();
        // No browser is present, so init and start are called by hand after the frame is shown.
        fd.init();
        frame.validate();
        fd.start();
    }
    /**
     * called when the Web page to which the applet belongs is no longer displayed
     */
    public void stop() {
        // Leaving the page releases the server registration, but only when one is held.
        if (registered) {
            clickedLogoutButton();
        }
    }
	public void windowActivated(java.awt.event.WindowEvent p1) {
	}
	public void windowClosed(java.awt.event.WindowEvent p1) {
	}
	public void windowClosing(java.awt.event.WindowEvent p1) {
		stop();
		p1.getWindow().dispose();
	}
	public void windowDeactivated(java.awt.event.WindowEvent p1) {
	}
	public void windowDeiconified(java.awt.event.WindowEvent p1) {
	}
	public void windowIconified(java.awt.event.WindowEvent p1) {
	}
	public void windowOpened(java.awt.event.WindowEvent p1) {
	}

}
