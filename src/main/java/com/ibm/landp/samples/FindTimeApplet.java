package com.ibm.landp.samples;

import com.ibm.landp.Cprb;
import com.ibm.landp.LandpCommunicationException;
import com.ibm.landp.LandpException;
import com.ibm.landp.samples.servlet.ProxyRequest;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 *
 * This is a time zone applet. It asks the LANDP time server, through the
 * proxy servlet, for the time in various time zones.
 */

public class FindTimeApplet extends Applet implements WindowListener 
{   
    String zones[][] = { {"Los Angeles", "PST"}, {"New York","EST"},  {"London", "GMT"}, {"Berlin", "ECT"}, {"Sydney", "AET"}};   
    

    private Button getTimeButton = null;
    private Button logoutButton  = null;
    private Choice cityChoice    = null;
    private Label  choiceLabel   = null;
    private Label  localLabel    = null;
    private Label  localTime     = null; 
    private Label  cityLabel     = null;
    private Label  cityTime      = null;
    private Panel  infoPanel     = null;
    private Panel  controlPanel  = null; 
    private GridLayout infoPanelLayout = null;
    private GridLayout controlPanelLayout = null;   
    private ProxyRequest req = null;
    private boolean registered = false;
    private URL url = null;    
    
    protected void clickedGetTimeButton() 
    {
       // If they did this before registering, register now 
       if ( req == null)
         createProxyObject();
       if ( req == null)   // the registration failed
         return;
           
       // Look up the timezone label in the list of time zones 
       int pos = cityChoice.getSelectedIndex();       
       
       
       // Create a Cprb and set the header/trailer information
              
       Cprb cprb = new Cprb ("TIMESRV", "GT" );
       cprb.setQParmLength(26);
       cprb.setQDataLength(0);
       cprb.setRParmLength(26);
       cprb.setRDataLength(13);// Return the number of milliseconds in a long
       
       // Pass the selected time zone id; the other buffers are
       // left zero-filled
       cprb.setQParm( zones[pos][1].getBytes() );
       cprb.setQData( new byte[1024] );
       cprb.setRParm( new byte[1024] );
       cprb.setRData( new byte[1024] );
       
       try 
       {
         // Send the request, and get a reply
         req.setCprb(cprb);
         Cprb replyCprb = req.send(); 
         
         // Get the return value (time in ms in long)
         long tmpTimeinms = Long.parseLong( new String( replyCprb.getRData(), 0, replyCprb.getRepliedDataLength() ));

         // Format the returned time and the local time for display
         Date rdate = new Date(tmpTimeinms);
         
         DateFormat timeDateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
         DateFormat dateDateFormat = DateFormat.getDateInstance(DateFormat.LONG);
         
         Date today = new Date();
        
         // Set the local labels for the current time
         localLabel.setText("The local Time is:");      
         localTime.setText(timeDateFormat.format(today) + " on " + dateDateFormat.format(today));

         // The returned time is already shifted into the city's time zone
         timeDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
         dateDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
         
         // Set the labels for the selected timezone          
         cityLabel.setText("The time in " +  zones[pos][0] + " is:");
         
         cityTime.setText(timeDateFormat.format(rdate) + " on " +
                          dateDateFormat.format(rdate) ); 
       }
       catch (LandpException e) 
       {
         handleException(e);       
       }
       return;
    }
    
    protected void clickedLogoutButton() 
    {
       if ( req == null)   // not logged in
         return;
       // Create a cprb for the request
       Cprb cprb = new Cprb ("SPV", "EJ");
       cprb.setQParmLength(26);
       cprb.setQDataLength(0);
       cprb.setRParmLength(26);
       cprb.setRDataLength(0);
       
       cprb.setQParm( new byte[1024] );
       cprb.setQData( new byte[1024] );
       cprb.setRParm( new byte[1024] );
       cprb.setRData( new byte[1024] );
            
       try
       {
         // Log off from the session     
         req.setCprb(cprb);
         req.send();
         registered = !req.unregister();
         req = null;
         
       } // end-try block
       catch (LandpException e) 
       {
         handleException(e);
       }       
       return;
    }


                              
    private void createProxyObject()
    {    
       // If the applet's URL is not created, create it now
       if ( url == null ) 
       {
         URL codeBase = this.getCodeBase();
       
       // Catch an exception here ..   
       try {
          url = new URL( "http://"+ codeBase.getHost() + "/servlet/LANDPProxyServlet");
       }
       catch (java.net.MalformedURLException e)
       {
         handleException(e);
       }
       
       }      
       req = new ProxyRequest(url);
       
       // Catch the communication exception   
       try
       {
          registered = req.register();
       } 
       catch (LandpCommunicationException e)
       {
       
          handleException(e);
          req = null;      // the next Get Time registers again
          return;
       }

         // Create the login cprb (Obtains a session)
         Cprb cprb = new Cprb ("SPV", "IN");
         cprb.setQParmLength(26);
         cprb.setQDataLength(0);
         cprb.setRParmLength(26);
         cprb.setRDataLength(0);
       
         cprb.setQParm( new byte[1024] );
         cprb.setQData( new byte[1024] );
         cprb.setRParm( new byte[1024] );
         cprb.setRData( new byte[1024] );
       
         // Send it!
         req.setCprb(cprb);
         try
         {
           req.send(); 
         }
         catch (LandpException e)
         {
           handleException(e);
         }     
       
    }
      
    private void handleException(Exception e)
    {
       e.printStackTrace();      
    }
     
    public void init() {

        super.init();
        this.setName("IBM LANDP Samples: FindTimeApplet");
        
        setLayout (new BorderLayout());
        
        
                
        getTimeButton = new Button();
        getTimeButton.setLabel("Get Time");        
        
        logoutButton = new Button();
        logoutButton.setLabel("Finish");
                  
        // Add an action listener to do our work when the buttons are pressed
        getTimeButton.addActionListener(
              new ActionListener() {
              public void actionPerformed(ActionEvent event)
              {
                clickedGetTimeButton();
              } } );
        
        logoutButton.addActionListener( new ActionListener() {
              public void actionPerformed(ActionEvent event)
              {
                clickedLogoutButton();
              } } );
    
        // Set up the time zone choice list
        cityChoice = new Choice();
        
        for (int i = 0; i < zones.length; i++) {
          cityChoice.addItem(zones[i][0]);
        }
        
        choiceLabel = new Label();
        choiceLabel.setText("Select a city:");
        
        localLabel = new Label();
        localTime = new Label();
        
        cityLabel = new Label();
        cityTime = new Label();
        
        // Set up the info panel;
        
        infoPanel = new Panel();
        infoPanelLayout = new GridLayout(4, 0);
        infoPanel.setLayout(infoPanelLayout);
        
        // Add the label/time data in a nice neat manageable pair 
        // to the the content pane
        infoPanel.add(localLabel);
        infoPanel.add(localTime);
        infoPanel.add(cityLabel);
        infoPanel.add(cityTime);
        
                        
        controlPanel = new Panel();
        controlPanelLayout = new GridLayout (2,2);
        controlPanel.setLayout(controlPanelLayout);
        
        controlPanel.add(choiceLabel);
        controlPanel.add(cityChoice);
        
        controlPanel.add( getTimeButton );
        controlPanel.add( logoutButton );
        
        // Add our two panels to the contentPane
        
        add(infoPanel,   BorderLayout.CENTER);
        add(controlPanel, BorderLayout.SOUTH);

        return;
    }
    
    public static void main(String[] args) {
    
       FindTimeApplet fta = new FindTimeApplet();
       
       // In case run as an application .. let's set this up to point to our 
       // servlet
       
       try
       {
         fta.url = new URL("http://landp-proxy.example/servlet/LANDPProxyServlet");
       }
       catch (MalformedURLException mue)
       { 
         mue.printStackTrace();
         System.exit(-1);
       }

       
       Frame frame = new Frame("IBM LANDP Java Samples: FindTimeApplet");
       frame.addWindowListener(fta);          
       frame.add("Center", fta);
       frame.setSize(400, 300);
       frame.show();         
       
       // Initialize the applet
       fta.init();
       frame.validate();
       // Now start the applet
       fta.start();

               
    }

    public void stop() {
        
       // If we haven't logged off, do it here .. 
       
       if ( registered)
         clickedLogoutButton();      
    }
  
  
  public void windowActivated(WindowEvent e) {};
     
  public void windowClosed(WindowEvent e) {};

  public void windowClosing(WindowEvent e) { stop(); e.getWindow().dispose(); };

  public void windowDeactivated(WindowEvent e) {};

  public void windowDeiconified(WindowEvent e) {};

  public void windowIconified(WindowEvent e) {};

  public void windowOpened(WindowEvent e) {};  
}
